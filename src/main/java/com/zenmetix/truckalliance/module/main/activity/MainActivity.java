package com.zenmetix.truckalliance.module.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.main.fragment.MainFragment;
import com.zenmetix.truckalliance.uitls.common.update.UpdateUtils;

/**
 * 首页: the launcher, hosting MainFragment.
 */
public class MainActivity extends BaseActivity {
    /**
     * "Back to home": the existing home comes to the front and the screens above it close.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes the activities above the existing home. SINGLE_TOP hands the intent
        // to onNewIntent instead of creating a new home.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    /** Back home on top of its own screens (a room entered from here): they close too. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null name with INCLUSIVE pops every entry on the fragment back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        initFragment(R.id.fragment, MainFragment.newInstance());
        // The silent check shows only a mandatory update; it runs once per fresh start.
        if (savedInstanceState == null) {
            new UpdateUtils().checkUpdate();
        }
    }
}
