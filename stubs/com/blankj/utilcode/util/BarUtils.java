// Stands in for utilcode 1.x (com.blankj.utilcode.util.BarUtils): no registry serves a 1.x build for
// the support libraries. Lets the activity draw behind a transparent status bar and turns the
// layout's fake status bar view into a bar of the status bar's height in the given colour.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public final class BarUtils {

    private BarUtils() {
    }

    public static int getStatusBarHeight() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : system.getDimensionPixelSize(id);
    }

    /**
     * Colours {@code fakeStatusBar} with {@code color} under a black overlay of opacity
     * {@code alpha} (0 leaves the colour as it is, 255 gives black).
     */
    public static void setStatusBarColor(View fakeStatusBar, @ColorInt int color, int alpha) {
        // Below API 19 an app cannot draw behind the status bar: the fake bar keeps its own size.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Activity activity = activityOf(fakeStatusBar.getContext());
        if (activity != null) {
            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        ViewGroup.LayoutParams lp = fakeStatusBar.getLayoutParams();
        if (lp != null) {
            lp.height = getStatusBarHeight();
            fakeStatusBar.setLayoutParams(lp);
        }
        fakeStatusBar.setVisibility(View.VISIBLE);
        float keep = 1 - alpha / 255f;
        fakeStatusBar.setBackgroundColor(Color.rgb((int) (Color.red(color) * keep + 0.5f),
                (int) (Color.green(color) * keep + 0.5f), (int) (Color.blue(color) * keep + 0.5f)));
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
