/*
 * Displays a URL in a WebView under a title bar, with the title text and the URL both taken from
 * the intent that start builds. JavaScript is enabled, and the title bar's back button calls
 * onBackPressed.
 */
package com.zenmetix.truckalliance.module.web.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

/**
 * A web page under a title bar with a back button; links open in the same view.
 */
public class WebActivity extends BaseActivity {

    public static void start(Context context, String title, String url) {
        Intent starter = new Intent(context, WebActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("url", url);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The title bar is built against the root view of activity_web, so that layout must
        // contain R.id.root.
        new ToolbarTitleUtils()
                .setTitle(getIntent().getStringExtra("title"))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }).build(findViewById(R.id.root));
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, clicked links would be handed to an external browser; a default
        // client keeps navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
