// Stand-in for the Hyphenate IM SDK's EMCallBack: the served SDK needs its native libraries and
// its cloud, which cannot run here. Written from the app's callers (IMUtils.logoutIM's argument).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
