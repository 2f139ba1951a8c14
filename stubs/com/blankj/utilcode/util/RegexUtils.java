// Stands in for utilcode 1.x (com.blankj.utilcode.util.RegexUtils): no registry serves a 1.x build
// for the support libraries. A simple mobile number is 1 followed by 10 digits.
package com.blankj.utilcode.util;

import java.util.regex.Pattern;

public final class RegexUtils {

    private static final Pattern MOBILE_SIMPLE = Pattern.compile("^1\\d{10}$");

    private RegexUtils() {
    }

    public static boolean isMobileSimple(CharSequence input) {
        return input != null && MOBILE_SIMPLE.matcher(input).matches();
    }
}
