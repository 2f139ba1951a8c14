package com.zenmetix.truckalliance.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

/**
 * A spinner while a request runs. Back closes it; callers cancel their request on dismiss.
 */
public class LoadingDialogHandler {

    /** Returns the dialog already shown. */
    public AlertDialog showDialog(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        // Converts 24 dp to pixels: at density 3.0 that is 72 px.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        progressBar.setPadding(padding, padding, padding, padding);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(progressBar)
                .create();
        // An outside touch does not close it; back still does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
