/*
 * Shows a two-item list dialog with a cancel button and reports the choice through the listener.
 * Item 0 calls tokePhoto and any other item calls chooseGallery. The cancel button, or a cancel
 * such as back, calls cancel.
 */
package com.zenmetix.truckalliance.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Chooser between taking a photo and picking one from the gallery; cancel on 取消 or back.
 */
public class TokePhotoDialogHandler {
    private TokePhotoDialogListener listener;

    public TokePhotoDialogHandler setListener(TokePhotoDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * setListener must come first, since every handler here calls the listener without a null
     * check. The negative button dismisses the dialog rather than cancelling it, so cancel does
     * not run a second time after it.
     */
    public AlertDialog showDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            listener.tokePhoto();
                        } else {
                            listener.chooseGallery();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.cancel();
                    }
                })
                .show();
    }

    public interface TokePhotoDialogListener {
        void tokePhoto();

        void chooseGallery();

        void cancel();
    }
}
