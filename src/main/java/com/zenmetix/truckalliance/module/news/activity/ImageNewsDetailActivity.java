/*
 * Hosts ImageDetailFragment in the shared single-fragment layout, forwarding the detail string it
 * was started with; start is the entry point that writes that string.
 */
package com.zenmetix.truckalliance.module.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.news.fragment.ImageDetailFragment;

/**
 * Shows one image news item; the item's JSON text travels as the "detail" extra.
 */
public class ImageNewsDetailActivity extends BaseActivity {
    public static void start(Context context, String detail) {
        Intent starter = new Intent(context, ImageNewsDetailActivity.class);
        starter.putExtra("detail", detail);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // An intent without the extra gives getStringExtra null, which the fragment then receives
        // as its detail.
        initFragment(R.id.fragment, ImageDetailFragment.newInstance(getIntent().getStringExtra("detail")));
    }
}
