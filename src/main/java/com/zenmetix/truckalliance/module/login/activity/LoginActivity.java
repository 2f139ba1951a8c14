package com.zenmetix.truckalliance.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.login.fragment.LoginFragment;

/**
 * Hosts the login screen; LoginFragment closes it once the user is logged in.
 */
public class LoginActivity extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // LoginFragment finishes this activity once the user is logged in.
        initFragment(R.id.fragment, LoginFragment.newInstance());
    }
}
