/*
 * Shows an AlertDialog built from the title, message and button texts set on the handler, with an
 * EditText as its view. Each button is added only when its text is set, so with neither set the
 * dialog has no buttons. Each click reads the field's current text and passes it to that button's
 * listener.
 */
package com.zenmetix.truckalliance.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * A message, a text field and up to two buttons; each button hands its listener the typed text.
 */
public class InputDialogHandler {
    private String title;
    private String message;
    private String negative;
    private String positive;
    private OnTipDialogListener negativeListener;
    private OnTipDialogListener positiveListener;

    public InputDialogHandler setTitle(String title) {
        this.title = title;
        return this;
    }

    public InputDialogHandler setMessage(String message) {
        this.message = message;
        return this;
    }

    public InputDialogHandler setNegative(String text, OnTipDialogListener listener) {
        this.negative = text;
        this.negativeListener = listener;
        return this;
    }

    /** The positive button. */
    public InputDialogHandler setPosition(String text, OnTipDialogListener listener) {
        this.positive = text;
        this.positiveListener = listener;
        return this;
    }

    /**
     * Builds a new EditText on each call, so every dialog starts empty and the handler can be
     * shown again.
     */
    public AlertDialog showDialog(Context context) {
        final EditText editText = new EditText(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(editText);
        if (positive != null) {
            builder.setPositiveButton(positive, clicked(editText, positiveListener));
        }
        if (negative != null) {
            builder.setNegativeButton(negative, clicked(editText, negativeListener));
        }
        return builder.show();
    }

    /**
     * Used by both buttons; a null listener leaves the button only closing the dialog, since
     * AlertDialog buttons dismiss after their listener.
     */
    private static DialogInterface.OnClickListener clicked(final EditText editText, final OnTipDialogListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(editText.getText().toString());
                }
            }
        };
    }

    public interface OnTipDialogListener {
        void onClick(String text);
    }
}
