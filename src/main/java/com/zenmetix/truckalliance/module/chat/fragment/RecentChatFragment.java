/*
 * Lists recent one-to-one chats from the chat SDK's locally stored conversations. requestData
 * rebuilds the shared list on creation, on each resume and after a deletion. It skips group
 * conversations, conversations with no messages and the one whose peer is the customer service id,
 * then recomputes the unread total. The adapter holds the same list instance, so refilling it and
 * calling notifyDataSetChanged refreshes the rows. A tap opens SingleChatActivity, and a long
 * press offers to delete the conversation.
 */
package com.zenmetix.truckalliance.module.chat.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.dialog.TipDialogHandler;
import com.zenmetix.truckalliance.entity.event.RecentEvent;
import com.zenmetix.truckalliance.model.customerservice.ServiceModel;
import com.zenmetix.truckalliance.module.chat.activity.SingleChatActivity;
import com.zenmetix.truckalliance.module.chat.adapter.RecentChatAdapter;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RecentChatFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RecentChatAdapter adapter;
    /**
     * Shared by reference with the adapter, so it must be changed in place and never reassigned,
     * or the adapter would keep showing the old list.
     */
    private List<EMConversation> list=new ArrayList<>();
    public static RecentChatFragment newInstance() {
        Bundle args = new Bundle();
        RecentChatFragment fragment = new RecentChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_recent_chat;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecentChatAdapter(list);
        recyclerView.setAdapter(adapter);

        // The empty layout is inflated against a throwaway FrameLayout with attach false, so its
        // layout params resolve without adding it anywhere; the adapter shows it when the list is
        // empty.
        View empty = LayoutInflater.from(getContext())
                .inflate(R.layout.include_normal_empty, new FrameLayout(getContext()), false);
        adapter.setEmptyView(empty);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onClickItem(position);
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The peer id is the sender of the latest incoming message, or, if none exists,
                // the recipient of the last message; requestData and onClickItem use the same
                // rule.
                EMConversation emConversation = list.get(position);
                String userId;
                if (emConversation.getLatestMessageFromOthers() != null) {
                    userId = emConversation.getLatestMessageFromOthers()
                            .getFrom();
                } else {
                    userId = emConversation.getLastMessage()
                            .getTo();
                }
                String finalUserId = userId;
                new TipDialogHandler().setTitle("系统提示").setMessage("是否删除该聊天").setNegative("取消", new TipDialogHandler.OnTipDialogListener() {
                    @Override
                    public void onClick() {

                    }
                }).setPosition("确定", new TipDialogHandler.OnTipDialogListener() {
                    @Override
                    public void onClick() {
                        // Deletes that peer's conversation together with its stored messages
                        // (second argument true), then requestData rebuilds the list and the
                        // unread count.
                        EMClient.getInstance()
                                .chatManager()
                                .deleteConversation(finalUserId, true);
                        requestData();
                    }
                }).showDialog(getBaseActivity());
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
        requestData();
    }

    /** Back from a chat, which reads its messages, the list and the count are built again. */
    @Override
    public void onResume() {
        super.onResume();
        requestData();
    }

    public void requestData() {
        // Clearing first makes each call start from empty; without it every resume would append
        // the conversations again.
        list.clear();
        Map<String, EMConversation> conversations = EMClient.getInstance()
                .chatManager()
                .getAllConversations();
        for (EMConversation emConversation : conversations.values()) {
            // Group conversations fall into the empty branch and are left out.
            if (emConversation.isGroup()) {

            } else {
                // A conversation with neither an incoming message nor any last message has no peer
                // id and is left out.
                if (emConversation.getLatestMessageFromOthers() != null || emConversation.getLastMessage() != null) {
                    String userId;
                    if (emConversation.getLatestMessageFromOthers() != null) {
                        userId = emConversation.getLatestMessageFromOthers()
                                .getFrom();
                    } else {
                        userId = emConversation.getLastMessage()
                                .getTo();
                    }
                    // The service id is compared as text, e.g. a service id of 1000 excludes the
                    // conversation whose peer is "1000".
                    if (!userId.equals("" + new ServiceModel().getServiceId())) {
                        list.add(emConversation);
                    }
                }
            }

        }
        // The unread total is summed over the filtered list only, so group chats and the service
        // chat never add to it.
        setUnReadNum(list);
        adapter.notifyDataSetChanged();
    }
    /**
     * Sets IMUtils.RECENT_COUNT to the sum of unread counts over the listed conversations, or to 0
     * when the list is empty, and posts RecentEvent so the main screen redraws its icon.
     */
    private void setUnReadNum(List<EMConversation> conversations){
        if (conversations.size()==0){
            IMUtils.RECENT_COUNT=0;
        }else {
            // The counter is reset before summing; for three conversations with 2, 0 and 5 unread
            // messages it ends at 7.
            IMUtils.RECENT_COUNT=0;
            for (EMConversation conversation:conversations){
               IMUtils.RECENT_COUNT+= conversation.getUnreadMsgCount();
            }
        }
        // The event is posted on every rebuild, even when the total is unchanged.
        EventBus.getDefault().post(new RecentEvent());
    }

    /**
     * 聊天记录被点击
     * @param position
     */
    private void onClickItem(int position) {
        // Name and avatar default to empty strings. Each attribute read has its own try, so a
        // missing attribute empties only that value.
        EMConversation emConversation = list.get(position);
            String userName = "";
            String userHead = "";
            String userId;
            if (emConversation.getLatestMessageFromOthers() != null) {
                userId = emConversation.getLatestMessageFromOthers()
                        .getFrom();
            } else {
                userId = emConversation.getLastMessage()
                        .getTo();
            }

            // Incoming messages carry the sender's name and avatar as userName and imageHead. With
            // no incoming message, the last sent message's toUserName and toImageHead describe the
            // peer.
            if (emConversation.getLatestMessageFromOthers() == null) {
                if (emConversation.getLastMessage() != null) {
                    EMMessage message = emConversation.getLastMessage();
                    try {
                        userName = message.getStringAttribute("toUserName");
                    } catch (Exception e) {

                    }
                    try {
                        userHead = message.getStringAttribute("toImageHead");
                    } catch (Exception e) {

                    }
                }
            } else {
                EMMessage emMessage = emConversation.getLatestMessageFromOthers();
                try {
                    userName = emMessage.getStringAttribute("userName");
                } catch (Exception e) {

                }
                try {
                    userHead = emMessage.getStringAttribute("imageHead");
                } catch (Exception e) {

                }
            }
            // Passes 0 as the first argument, the same value MemberDetailFragment uses when
            // opening a chat.
            SingleChatActivity.start(getBaseActivity(),0, userName, userHead, userId);
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils().setTitle("最近联系人")
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .build(view);
        // Same status bar setup as the other chat screens: the primary colour at alpha 0.
        new StatusBarUtils().setColor(getContext(),R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }
}
