/*
 * Collects a status-bar colour and alpha, then applies them in build to the fake_status_bar view
 * inside a given root view through BarUtils.
 */
package com.zenmetix.truckalliance.uitls.common.title_bar;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.blankj.utilcode.util.BarUtils;
import com.zenmetix.truckalliance.R;

public class StatusBarUtils {

    /**
     * Null means unset; setStatusBarColor fills in defaults only at build time.
     */
    private Integer color = null;
    private Integer alpha = null;

    public StatusBarUtils setColor(Context context, @ColorRes int color) {
        this.color = ContextCompat.getColor(context, color);
        return this;
    }


    public StatusBarUtils setColor(@ColorInt int color) {
        this.color = color;
        return this;
    }

    public StatusBarUtils setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        this.alpha = alpha;
        return  this;
    }

    public void build(@NonNull View rootView) {
        setStatusBarColor(rootView, color, alpha);
    }

    //设置状态栏颜色
    private void setStatusBarColor(View rootView, Integer color, Integer alpha) {
        View fakeStatusBar = rootView.findViewById(R.id.fake_status_bar);
        // With nothing set, alpha becomes 0 and the colour becomes Color.argb(0, 0, 0, 0), fully
        // transparent black; with only alpha 100 set, the colour becomes argb(100, 0, 0, 0).
        if (alpha == null)
            alpha = 0;

        if (color == null)
            color = Color.argb(alpha, 0, 0, 0);

        // A root view without the fake bar is left unchanged rather than failing.
        if (fakeStatusBar != null) {
            BarUtils.setStatusBarColor(fakeStatusBar, color, alpha);
        }
    }
}
