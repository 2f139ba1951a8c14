// Stands in for utilcode 1.x (com.blankj.utilcode.util.ConvertUtils): no registry serves a 1.x build
// for the support libraries. Same conversion as SizeUtils.dp2px.
package com.blankj.utilcode.util;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    public static int dp2px(float dpValue) {
        return SizeUtils.dp2px(dpValue);
    }
}
