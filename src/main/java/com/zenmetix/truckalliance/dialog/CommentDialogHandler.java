/*
 * Shows a dialog with one text field. The send button passes the field's text, which may be empty,
 * to the listener set with setListener, and the cancel button only closes the dialog.
 */
package com.zenmetix.truckalliance.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * Collects a comment; 发送 hands the typed text to the listener.
 */
public class CommentDialogHandler {
    private OnSendCommentListener listener;

    public CommentDialogHandler setListener(OnSendCommentListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns the dialog already shown; the listener field is read at click time, so a listener
     * set after showDialog still receives the text.
     */
    public AlertDialog showDialog(Context context) {
        final EditText editText = new EditText(context);
        editText.setHint("写评论…");
        return new AlertDialog.Builder(context)
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSend(editText.getText().toString());
                        }
                    }
                })
                .show();
    }

    public interface OnSendCommentListener {
        void onSend(String comment);
    }
}
