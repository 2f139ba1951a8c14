// Stand-in for EaseUI's chat screen (EaseUI rides on the Hyphenate IM SDK, which needs its native
// libraries and cloud, so neither can run here). Built in code: a title bar, the conversation's
// messages with the sender's name and avatar from the message attributes, and the input bar.
// Sending goes through the helper and EaseUtil.packagingMessage, so every sent message carries
// the names and avatars the recent-chat list reads.
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.EaseUtil;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenu;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Refreshes on each onResume and on each incoming message for this conversation: refresh reloads
 * the whole conversation into messages and redraws the list, and the message listener is
 * registered only from onResume to onPause. The stub handles only text. Every row casts its body
 * to EMTextMessageBody, and the input bar sends only text. EaseUI's chat screen, unlike this stub,
 * draws image, voice, location and file rows and has an extend menu.
 */
public class EaseChatFragment extends Fragment implements EMMessageListener {

    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        /**
         * This stub never calls it, because it has no extend menu.
         */
        boolean onExtendMenuItemClick(int itemId, View view);

        /**
         * This stub never calls it and draws every row itself, unlike EaseUI, which asks the
         * helper for its custom row provider when it sets up the message list.
         */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected int chatType;
    protected String toChatUsername;
    protected EaseChatFragmentHelper chatFragmentHelper;
    public TextView titleBar;
    public RecyclerView messageList;
    public EaseChatPrimaryMenu inputMenu;
    private boolean showTitleBar = true;
    private final List<EMMessage> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void hideTitleBar() {
        showTitleBar = false;
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    public void setChatFragmentHelper(EaseChatFragmentHelper helper) {
        chatFragmentHelper = helper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chatType = getArguments().getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        toChatUsername = getArguments().getString(EaseConstant.EXTRA_USER_ID);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TextView(getContext());
        titleBar.setText(toChatUsername);
        titleBar.setGravity(Gravity.CENTER);
        titleBar.setPadding(0, 24, 0, 24);
        titleBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        titleBar.setOnClickListener(v -> {
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onEnterToChatDetails();
            }
        });
        messageList = new RecyclerView(getContext());
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        messageList.setAdapter(new MessageAdapter());
        inputMenu = new EaseChatPrimaryMenu(getContext());
        inputMenu.buttonSend.setOnClickListener(v -> sendText(inputMenu.editText.getText().toString().trim()));
        root.addView(titleBar);
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(inputMenu);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A room whose owner banned the members' voice shows the voice button to the owner only.
        inputMenu.showVoice(!isGroup() || EaseUtil.provider == null
                || !EaseUtil.provider.isMute() || EaseUtil.provider.isHome());
        EMClient.getInstance().chatManager().addMessageListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    private boolean isGroup() {
        return chatType == EaseConstant.CHATTYPE_GROUP;
    }

    /** Shows the conversation's messages and marks them read. */
    private void refresh() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                isGroup() ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat,
                true);
        messages.clear();
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            messages.addAll(conversation.getAllMessages());
        }
        messageList.getAdapter().notifyDataSetChanged();
        if (!messages.isEmpty()) {
            messageList.scrollToPosition(messages.size() - 1);
        }
    }

    private void sendText(String text) {
        if (text.isEmpty()) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
        if (isGroup()) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        EaseUtil.packagingMessage(message);
        EMClient.getInstance().chatManager().sendMessage(message);
        if (message.status() == EMMessage.Status.FAIL) {
            Toast.makeText(getContext(), "发送失败", Toast.LENGTH_SHORT).show();
        }
        inputMenu.editText.setText("");
        refresh();
    }

    @Override
    public void onMessageReceived(List<EMMessage> received) {
        for (EMMessage message : received) {
            String conversationId = isGroup() ? message.getTo() : message.getFrom();
            if (toChatUsername.equals(conversationId)
                    && (message.getChatType() == EMMessage.ChatType.GroupChat) == isGroup()) {
                // Shown as it arrives, so read at once: the app's listeners, which count unread
                // messages on the main thread, must not count it.
                EMClient.getInstance().chatManager().getConversation(toChatUsername).markAllMessagesAsRead();
                handler.post(() -> {
                    if (isResumed()) {
                        refresh();
                    }
                });
                return;
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(16, 12, 16, 12);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EMMessage message = messages.get(position);
            boolean mine = message.getFrom().equals(EMClient.getInstance().getCurrentUser());
            boolean big = EaseUtil.provider != null && EaseUtil.provider.isBig();
            LinearLayout row = (LinearLayout) holder.itemView;
            row.removeAllViews();
            row.setGravity(mine ? Gravity.END : Gravity.START);
            ImageView avatar = new ImageView(row.getContext());
            int size = (int) (40 * row.getResources().getDisplayMetrics().density);
            avatar.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            Glide.with(EaseChatFragment.this).load(message.getStringAttribute("imageHead", null))
                    .apply(RequestOptions.placeholderOf(new ColorDrawable(Color.LTGRAY)).centerCrop())
                    .into(avatar);
            avatar.setOnClickListener(v -> {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarClick(message.getFrom());
                }
            });
            avatar.setOnLongClickListener(v -> {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarLongClick(message.getFrom());
                }
                return true;
            });
            LinearLayout content = new LinearLayout(row.getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(mine ? Gravity.END : Gravity.START);
            content.setPadding(16, 0, 16, 0);
            TextView name = new TextView(row.getContext());
            name.setText(message.getStringAttribute("userName", message.getFrom()));
            name.setTextColor(Color.GRAY);
            TextView bubble = new TextView(row.getContext());
            bubble.setText(((EMTextMessageBody) message.getBody()).getMessage());
            bubble.setTextSize(big ? 18 : 14);
            bubble.setTextColor(Color.BLACK);
            bubble.setBackgroundColor(mine ? 0xFFA6E860 : Color.WHITE);
            bubble.setPadding(20, 12, 20, 12);
            bubble.setOnClickListener(v -> {
                if (chatFragmentHelper != null) {
                    // This stub ignores the returned flag. In EaseUI, true means the helper
                    // handled the click, so the default bubble handling is skipped.
                    chatFragmentHelper.onMessageBubbleClick(message);
                }
            });
            bubble.setOnLongClickListener(v -> {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(message);
                }
                return true;
            });
            content.addView(name);
            content.addView(bubble);
            if (mine) {
                row.addView(content);
                row.addView(avatar);
            } else {
                row.addView(avatar);
                row.addView(content);
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
