package com.zenmetix.truckalliance.module.forum.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.forum.fragment.ForumFragment;

/**
 * Hosts the forum's hot and new lists.
 */
public class ForumActivity extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, ForumActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The single-container layout; the fragment goes into R.id.fragment.
        setContentView(R.layout.activity_fragment);
        initFragment(R.id.fragment, ForumFragment.newInstance());
    }
}
