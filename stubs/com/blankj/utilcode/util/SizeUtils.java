// Stands in for utilcode 1.x (com.blankj.utilcode.util.SizeUtils): no registry serves a 1.x build for
// the support libraries. dp to px with the display density, rounded.
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class SizeUtils {

    private SizeUtils() {
    }

    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
