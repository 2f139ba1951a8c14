/*
 * Hosts a single video-detail fragment, built from the JSON string in the "detail" extra. The
 * video player gets the first chance to handle the back key.
 */
package com.zenmetix.truckalliance.module.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jzvd.JZVideoPlayer;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.news.fragment.VideoDetailFragement;

public class VideoNewsDetailActivity extends BaseActivity {
    public static void start(Context context, String detail) {
        Intent starter = new Intent(context, VideoNewsDetailActivity.class);
        // The key must match the one read in onCreate.
        starter.putExtra("detail", detail);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        initFragment(R.id.fragment, VideoDetailFragement.newInstance(getIntent().getStringExtra("detail")));
    }

    @Override
    public void onBackPressed() {
        // If the player reports it handled the back press, the activity stays open; only otherwise
        // does normal back behaviour close it.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }
}
