/*
 * Hosts a group chat room screen: it draws its own toolbar from the passed room name and member
 * count and embeds an IMChatFragment set up for group chat with the room id. It also shows a
 * notice banner whenever a CmdEvent arrives over EventBus. The room id from the arguments is
 * reused to open the group detail and member detail screens. The fragment registers with EventBus
 * in onCreateView and unregisters in onDestroy, so notices are only delivered between those two
 * calls.
 */
package com.zenmetix.truckalliance.module.chat.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.entity.event.CmdEvent;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFragment extends BaseFragment {

    private LinearLayout noticeRoot;
    private TextView tvTitle;
    private String chatName = "";
    private String chatNum = "0";

    /**
     * Stores all four values under the string keys that onCreateView and the click handlers read
     * back, so those keys must stay in step. The id is the group id and later becomes the chat's
     * EXTRA_USER_ID.
     */
    public static ChatFragment newInstance(String id, String chatName, String chatNum, boolean isHome) {

        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("chatName", chatName);
        args.putString("chatNum", chatNum);
        args.putBoolean("isHome", isHome);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the main thread because notifyNotice changes views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCmdMessage(CmdEvent event) {
        notifyNotice(event.getAction());
    }

    /**
     * Makes the banner visible before parsing, so it appears for any msgType. Type 0 shows an
     * owner-change text and type 1 shows a new-announcement text; any other type keeps whatever
     * text the banner had before.
     */
    private void notifyNotice(String action) {
        noticeRoot.setVisibility(View.VISIBLE);
        JSONObject jsonObject = JSON.parseObject(action);
        // This value is final so that the click listener below can capture it.
        final int megType = jsonObject.getIntValue("msgType");
        switch (megType) {
            case 0:
                LogUtils.json(jsonObject.toJSONString());
                try {
                    // The names arrive URL-encoded; a missing OAName or NAName reaches decode as
                    // null, which throws.
                    String oldName = URLDecoder.decode(jsonObject.getString("OAName"), "utf-8");
                    String newName = URLDecoder.decode(jsonObject.getString("NAName"), "utf-8");
                    tvTitle.setText("房主由\"" + oldName + "\"变更为\"" + newName + "\"");
                } catch (UnsupportedEncodingException | NullPointerException e) {
                    e.printStackTrace();
                    // Falls back to a generic owner-changed text when decoding fails or a name is
                    // missing.
                    tvTitle.setText("房主发生变更");
                }
                break;
            case 1:
                tvTitle.setText("有新的公告已发布");
                break;

        }
        // Each notice replaces the previous listener, so a click acts on the latest notice type.
        // Only type 1 opens the group detail, and every click hides the banner.
        noticeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (megType) {
                    case 1:
                        startFragment(R.id.fragment, ChatGroupDetailFragment.newInstance(getArguments().getString("id")));
                        break;
                    default:
                        break;
                }
                noticeRoot.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        // Registers before the child chat is created, so command events that arrive while the chat
        // loads are not missed.
        EventBus.getDefault().register(this);
        // Both values must be read from the arguments before initTitleBar builds the title from
        // them.
        chatName = getArguments().getString("chatName");
        chatNum = getArguments().getString("chatNum");
        initTitleBar(view);
        initView(view);
        IMChatFragment chatFragment = new IMChatFragment();
        Bundle args = new Bundle();
        // The room id goes in as the chat's user id with the group chat type; isHome falls back to
        // false when it is absent.
        args.putInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_GROUP);
        args.putString(EaseConstant.EXTRA_USER_ID, getArguments().getString("id"));
        args.putBoolean("isHome", getArguments().getBoolean("isHome", false));
        chatFragment.setArguments(args);
        // Hides the embedded chat's own title bar because initTitleBar supplies this screen's
        // toolbar.
        chatFragment.hideTitleBar();
        // Replaces the chat a recreated view gets back from saved state, so the room holds one.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment, chatFragment).commit();
        // commit() runs the transaction later, so the helper is in place before the child fragment
        // starts.
        setChatListener(chatFragment);


    }

    private void initView(View view) {
        noticeRoot = view.findViewById(R.id.notice_root);
        tvTitle = view.findViewById(R.id.tv_title);
    }

    /**
     * Only an avatar click does anything: it opens the member detail for this room and the tapped
     * username. The other callbacks do nothing or return false or null.
     */
    private void setChatListener(IMChatFragment chatFragment) {
        chatFragment.setChatFragmentHelper(new EaseChatFragment.EaseChatFragmentHelper() {
            @Override
            public void onSetMessageAttributes(EMMessage message) {
            }

            @Override
            public void onEnterToChatDetails() {

            }

            @Override
            public void onAvatarClick(String username) {
                startFragment(R.id.fragment, MemberDetailFragment.newInstance(getArguments().getString("id"), username));
            }

            @Override
            public void onAvatarLongClick(String username) {

            }

            @Override
            public boolean onMessageBubbleClick(EMMessage message) {
                return false;
            }

            @Override
            public void onMessageBubbleLongClick(EMMessage message) {

            }

            @Override
            public boolean onExtendMenuItemClick(int itemId, View view) {
                return false;
            }

            @Override
            public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
                return null;
            }
        });
    }

    private void initTitleBar(View view) {
        // Builds the title as name and count, so "Fleet" with "12" reads "Fleet(12)". The right
        // icon opens the same group detail screen as a type 1 notice.
        new ToolbarTitleUtils().setTitle(chatName + "(" + chatNum + ")")
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setRightRes(R.drawable.ic_more)
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFragment(R.id.fragment, ChatGroupDetailFragment.newInstance(getArguments().getString("id")));
                    }
                })
                .build(view);
        // Sets the status bar colour to colorPrimary with alpha 0.
        new StatusBarUtils().setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView so this instance stops receiving events
        // once destroyed.
        EventBus.getDefault().unregister(this);
    }
}
