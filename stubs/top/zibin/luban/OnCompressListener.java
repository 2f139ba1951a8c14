// Stands in for Luban's OnCompressListener (Luban is not in the registries this build uses):
// told on the main thread when a compression starts, succeeds or fails.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
