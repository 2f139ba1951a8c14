// Stands in for html-textview (org.sufficientlysecure.htmltextview): no registry serves a build of
// it for the support libraries. A TextView showing HTML, with its images from the given getter.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("deprecation")
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // No tag handler is passed here; the library handles list tags with its own.
        setText(Html.fromHtml(html == null ? "" : html, imageGetter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
