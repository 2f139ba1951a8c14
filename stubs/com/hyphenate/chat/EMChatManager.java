// Stand-in for the Hyphenate IM SDK's chat manager (the served SDK needs its native libraries and
// its cloud). Sends through the in-process IM service (EMServer) and holds the logged-in user's
// conversations (key: the peer's user id, or the group id).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stores the message in the sender's conversation and delivers it to the peer, or to the
     * group's other members; status() then tells SUCCESS or FAIL (not logged in as its sender, no
     * such group, not a member), and the status callback, if set, hears it on the background
     * thread.
     */
    public void sendMessage(EMMessage message) {
        String user = EMClient.getInstance().getCurrentUser();
        int error = user == null || !user.equals(message.getFrom())
                ? EMServer.USER_NOT_LOGIN : EMServer.send(message);
        if (error != 0) {
            message.status = EMMessage.Status.FAIL;
        }
        EMCallBack callback = message.callback;
        if (callback != null) {
            EMServer.post(() -> {
                if (error == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(error, EMServer.describe(error));
                }
            });
        }
    }

    /** The logged-in user's conversation with this id, or null. */
    public EMConversation getConversation(String id) {
        return getConversation(id, null, false);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                          boolean createIfNotExists) {
        String user = EMClient.getInstance().getCurrentUser();
        return user == null ? null : EMServer.conversation(user, id, type, createIfNotExists);
    }

    public Map<String, EMConversation> getAllConversations() {
        String user = EMClient.getInstance().getCurrentUser();
        synchronized (EMServer.LOCK) {
            return user == null ? new LinkedHashMap<String, EMConversation>()
                    : new LinkedHashMap<>(EMServer.conversations(user));
        }
    }

    /** Drops the logged-in user's conversation with this id; true when there was one. */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        String user = EMClient.getInstance().getCurrentUser();
        synchronized (EMServer.LOCK) {
            return user != null && EMServer.conversations(user).remove(id) != null;
        }
    }
}
