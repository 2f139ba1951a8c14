/*
 * Turns a failed network call into a short toast, unless the call was cancelled or tips are turned
 * off.
 */
package com.zenmetix.truckalliance.uitls.common.parser;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zenmetix.truckalliance.R;

import retrofit2.Call;

public class ErrorHandler {
    public static void handler(Call call, Throwable throwable, boolean isTip) {
        if (call.isCanceled() || !isTip)
            return;
        // Connectivity is checked first, so an offline device gets the fixed network message
        // instead of the exception text.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.network_is_unusable);
        } else {
            ToastUtils.showShort(throwable.getMessage());
        }
    }
}
