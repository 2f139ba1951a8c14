package com.zenmetix.truckalliance.uitls.common.html;

import android.text.Html;
import android.text.TextUtils;

/**
 * Plain text of an HTML fragment, for list previews.
 */
public class HTMLUtils {

    /** Tags and pictures dropped, entities decoded, whitespace collapsed; "" for null. */
    public static String getHtmlWord(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // Images are removed first; otherwise fromHtml would leave an object replacement character
        // for each <img>.
        String text = Html.fromHtml(html.replaceAll("(?i)<img[^>]*>", "")).toString();
        // e.g. "a\n\n  b " becomes "a b".
        return text.replaceAll("\\s+", " ").trim();
    }
}
