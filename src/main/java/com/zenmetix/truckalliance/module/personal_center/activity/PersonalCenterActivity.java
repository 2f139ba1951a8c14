/*
 * Opens the personal center by placing a new PersonalCenterFragment into the shared
 * single-fragment layout; no extras are needed to start it.
 */
package com.zenmetix.truckalliance.module.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.personal_center.fragment.PersonalCenterFragment;

/**
 * Hosts the personal center; its screens are pushed into the same R.id.fragment container.
 */
public class PersonalCenterActivity extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonalCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // Runs on every onCreate, so a new PersonalCenterFragment is made each time the activity
        // is created.
        initFragment(R.id.fragment, PersonalCenterFragment.newInstance());
    }
}
