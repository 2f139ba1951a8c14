package com.zenmetix.truckalliance.module.chat.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zenmetix.truckalliance.R;

import java.util.List;

/**
 * 最近联系人的适配器: the peer's name and avatar, read from the message attributes as
 * RecentChatFragment reads them, the last message and the unread count.
 */
public class RecentChatAdapter extends BaseQuickAdapter<EMConversation, BaseViewHolder> {

    public RecentChatAdapter(@Nullable List<EMConversation> data) {
        super(R.layout.item_recent_chat, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EMConversation item) {
        // Our own last message names the peer under the to* keys, an incoming one under userName
        // and imageHead; a missing attribute leaves the value empty.
        EMMessage fromOthers = item.getLatestMessageFromOthers();
        // With no incoming message, the peer is read from our own last message.
        EMMessage message = fromOthers != null ? fromOthers : item.getLastMessage();
        String userName = attribute(message, fromOthers != null ? "userName" : "toUserName");
        String userHead = attribute(message, fromOthers != null ? "imageHead" : "toImageHead");
        // The preview is always the very last message, whoever sent it. Only text bodies are
        // shown; any other body shows as empty.
        EMMessage last = item.getLastMessage();
        int unread = item.getUnreadMsgCount();
        helper.setText(R.id.tv_name, userName);
        helper.setText(R.id.tv_content, last != null && last.getBody() instanceof EMTextMessageBody
                ? ((EMTextMessageBody) last.getBody()).getMessage() : "");
        helper.setText(R.id.tv_unread, String.valueOf(unread));
        // The unread count is hidden at zero.
        helper.setGone(R.id.tv_unread, unread > 0);
        MemberImageAdapter.loadHead(helper.getView(R.id.image_head), userHead);
    }

    private static String attribute(EMMessage message, String key) {
        // A missing key throws, and so does a conversation with no message, since message is then
        // null. Both give an empty value.
        try {
            return message.getStringAttribute(key);
        } catch (Exception e) {
            return "";
        }
    }
}
