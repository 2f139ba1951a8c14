/*
 * Wraps a string-response network callback with an optional loading dialog and shared error
 * handling. onBefore shows the dialog and ties its dismissal to cancelling the call, and onAfter
 * dismisses it. onResponse sends a body whose wh_code is 60000 to the subclass's onSuccess. Any
 * other body goes to onError with the server's message, which logs it and passes it to
 * ErrorHandler for a toast. The context and dialog are held only through weak references.
 */
package com.zenmetix.truckalliance.uitls.common.retrofit;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.blankj.utilcode.util.LogUtils;
import com.pritevel.retrofitutils.callback.StringCallBack;
import com.zenmetix.truckalliance.dialog.LoadingDialogHandler;
import com.zenmetix.truckalliance.uitls.common.parser.ErrorHandler;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;

import java.lang.ref.WeakReference;

import retrofit2.Call;

public abstract class CustomCallback extends StringCallBack {

    /**
     * Held weakly so this callback does not keep the dialog reachable on its own; it may be null
     * by the time onAfter runs.
     */
    private WeakReference<AlertDialog> mLoadingDialog;
    private boolean isTip ;
    private boolean isShowDialog;
    private WeakReference<Context> mContext;

    public CustomCallback(Context context, boolean showDialog,boolean isTip) {
        this.isTip = isTip;
        this.mContext = new WeakReference<Context>(context) ;
        this.isShowDialog = showDialog;
    }

    @Override
    public void onBefore(final Call call) {
        super.onBefore(call);
        if (isShowDialog) {
            AlertDialog alertDialog = new LoadingDialogHandler().showDialog(mContext.get());
            mLoadingDialog = new WeakReference<AlertDialog>(alertDialog);
            // Any dismissal, including the one done in onAfter, cancels a call not already
            // cancelled, so a user closing the dialog aborts the request and ErrorHandler then
            // stays silent for it.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!call.isCanceled()) {
                        call.cancel();
                    }
                }
            });
        }
    }

    @Override
    public void onAfter(Call call) {
        super.onAfter(call);
        if (isShowDialog) {
            // Relies on onBefore having created the dialog whenever isShowDialog is set; a dialog
            // that was already dismissed may have been collected, and is left alone.
            AlertDialog alertDialog = mLoadingDialog.get();
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    }

    @Override
    public void onError(Call call, Throwable throwable) {
        LogUtils.e(throwable.getMessage() + call.request().url());
        // A throwable with no message is replaced by a generic server-error one, so the toast
        // never shows a null message.
        if (throwable.getMessage() == null) {
            ErrorHandler.handler(call, new Throwable("服务器异常"), isTip);
        } else {
            ErrorHandler.handler(call, throwable, isTip);
        }
    }

    @Override
    public void onResponse(Call call, String response) {
        if (JsonParser.isUsableDate(response)) {
            onSuccess(call, response);
        } else {
            // Rejected bodies go through onError with the server's message, so they get the same
            // logging and toast as transport failures.
            onError(call, new RuntimeException(JsonParser.getTipMessage(response)));
        }
    }

    protected abstract void onSuccess(Call call, String response);
}
