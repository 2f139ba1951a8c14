package com.zenmetix.truckalliance.module.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.chat.fragment.ServiceChatFragment;
import com.zenmetix.truckalliance.module.chat.fragment.SingleChatFragment;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;

/**
 * One-to-one chat with a user (type 0) or with customer service (type 1); the peer's name and
 * avatar go onto the messages sent here.
 */
public class SingleChatActivity extends BaseActivity {

    public static void start(Context context, int type, String name, String imageUrl, String userId) {
        Intent starter = new Intent(context, SingleChatActivity.class);
        starter.putExtra("type", type);
        starter.putExtra("userName", name);
        starter.putExtra("imageUrl", imageUrl);
        starter.putExtra("userId", userId);
        context.startActivity(starter);
    }

    /**
     * The avatar URL is passed as an empty string.
     */
    public static void start(Context context, int type, String name, String userId) {
        start(context, type, name, "", userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        String name = getIntent().getStringExtra("userName");
        String userId = getIntent().getStringExtra("userId");
        // Set before the chat fragment is added, so the messages sent from it carry this peer's
        // name and avatar.
        IMUtils.setChatPeer(name, getIntent().getStringExtra("imageUrl"));
        // Any type other than 1 opens the user chat, and so does a missing extra, which reads as
        // 0.
        initFragment(R.id.fragment, getIntent().getIntExtra("type", 0) == 1
                ? ServiceChatFragment.newInstance(name, userId) : SingleChatFragment.newInstance(name, userId));
    }
}
