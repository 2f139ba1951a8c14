/*
 * Shows an AlertDialog from the title, message, button texts and cancel flags set on the handler.
 * Each button is added only when its text is set, and a click runs that button's listener with no
 * text passed. Both cancel flags start true.
 */
package com.zenmetix.truckalliance.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A message with up to two buttons; title and negative button are optional.
 */
public class TipDialogHandler {
    private String title;
    private String message;
    private String negative;
    private String positive;
    private OnTipDialogListener negativeListener;
    private OnTipDialogListener positiveListener;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public TipDialogHandler setTitle(String title) {
        this.title = title;
        return this;
    }

    public TipDialogHandler setMessage(String message) {
        this.message = message;
        return this;
    }

    public TipDialogHandler setNegative(String text, OnTipDialogListener listener) {
        this.negative = text;
        this.negativeListener = listener;
        return this;
    }

    /** The positive button. */
    public TipDialogHandler setPosition(String text, OnTipDialogListener listener) {
        this.positive = text;
        this.positiveListener = listener;
        return this;
    }

    public TipDialogHandler setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TipDialogHandler setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    /**
     * Each call builds a fresh dialog from the current fields, so one handler can show the same
     * tip again.
     */
    public AlertDialog showDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (positive != null) {
            builder.setPositiveButton(positive, clicked(positiveListener));
        }
        if (negative != null) {
            builder.setNegativeButton(negative, clicked(negativeListener));
        }
        // The outside-touch flag is set on the built dialog, because AlertDialog.Builder has no
        // setter for it.
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /**
     * A null listener leaves the button only closing the dialog.
     */
    private static DialogInterface.OnClickListener clicked(final OnTipDialogListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        };
    }

    public interface OnTipDialogListener {
        void onClick();
    }
}
