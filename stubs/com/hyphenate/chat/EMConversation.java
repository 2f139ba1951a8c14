// Stand-in for the Hyphenate IM SDK's conversation (the served SDK needs its native libraries and
// its cloud). One user's messages with one peer (id = the peer's user id) or in one group (id = the
// group id), with that user's unread count, as RecentChatFragment and the chat screen read them.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat, GroupChat }

    private final String user;
    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    private int unread;

    EMConversation(String user, String id, EMConversationType type) {
        this.user = user;
        this.id = id;
        this.type = type;
    }

    void add(EMMessage message, boolean unread) {
        messages.add(message);
        if (unread) {
            this.unread++;
        }
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    public List<EMMessage> getAllMessages() {
        synchronized (EMServer.LOCK) {
            return new ArrayList<>(messages);
        }
    }

    /** The newest message, or null when there is none. */
    public EMMessage getLastMessage() {
        synchronized (EMServer.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** The newest message someone else sent, or null when there is none. */
    public EMMessage getLatestMessageFromOthers() {
        synchronized (EMServer.LOCK) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (!user.equals(messages.get(i).getFrom())) {
                    return messages.get(i);
                }
            }
            return null;
        }
    }

    public int getUnreadMsgCount() {
        synchronized (EMServer.LOCK) {
            return unread;
        }
    }

    public void markAllMessagesAsRead() {
        synchronized (EMServer.LOCK) {
            unread = 0;
        }
    }
}
