package com.pritevel.retrofitutils.callback;

import retrofit2.Call;

/**
 * Callbacks of a RequestCall, all on the main thread: onBefore, then onResponse or onError, then
 * onAfter.
 */
public abstract class StringCallBack {

    /**
     * Runs on the thread that calls execute, before the request is sent.
     */
    public void onBefore(Call call) {
    }

    /**
     * Runs last, after onResponse or onError.
     */
    public void onAfter(Call call) {
    }

    /** Also reached by a cancelled call, with call.isCanceled() true. */
    public abstract void onError(Call call, Throwable e);

    public abstract void onResponse(Call call, String response);
}
