package com.zenmetix.truckalliance.module.consult.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.consult.fragment.ConsultFragment;

/**
 * Hosts the consult tabs.
 */
public class ConsultActivity extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, ConsultActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The single-container layout; the fragment goes into R.id.fragment.
        setContentView(R.layout.activity_fragment);
        initFragment(R.id.fragment, ConsultFragment.newInstance());
    }
}
