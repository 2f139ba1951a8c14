/*
 * Holds a title and a value, each an empty string until set, and build writes them into the
 * tv_title and tv_content text views found under the given row view; both setters return this so
 * calls can be chained.
 */
package com.zenmetix.truckalliance.uitls.common.ui;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zenmetix.truckalliance.R;

/**
 * Fills a title / value / arrow row (layout include_text_text_arrow).
 */
public class TextTextArrowItemUtils {
    private String title = "";
    private String content = "";

    public TextTextArrowItemUtils setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    public TextTextArrowItemUtils setContent(String content) {
        this.content = content;
        return this;
    }

    public void build(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
    }
}
