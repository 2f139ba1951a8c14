/*
 * Hosts PayDetailFragment in the shared single-fragment layout, passing along the payment detail
 * string that start put into the launching intent.
 */
package com.zenmetix.truckalliance.module.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.personal_center.fragment.PayDetailFragment;

/**
 * Shows one payment; the system message row's JSON text travels as the "detail" extra.
 */
public class PayDetailActivity extends BaseActivity {
    public static void start(Context context, String detail) {
        Intent starter = new Intent(context, PayDetailActivity.class);
        starter.putExtra("detail", detail);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies the R.id.fragment container that initFragment fills.
        setContentView(R.layout.activity_fragment);
        // The key read here must match the "detail" key start writes; a launch without it hands
        // the fragment null.
        initFragment(R.id.fragment, PayDetailFragment.newInstance(getIntent().getStringExtra("detail")));
    }
}
