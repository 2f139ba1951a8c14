// Stands in for utilcode 1.x (com.blankj.utilcode.util.ToastUtils): no registry serves a 1.x build
// for the support libraries. Shows a short Toast on the main thread.
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void showShort(@StringRes int resId) {
        showShort(Utils.app().getText(resId));
    }

    public static void showShort(final CharSequence text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Unlike utilcode, a toast still showing is not cancelled first.
                Toast.makeText(Utils.app(), text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }
}
