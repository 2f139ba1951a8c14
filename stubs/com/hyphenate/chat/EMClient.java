// Stand-in for the Hyphenate IM SDK's client (the served SDK needs its native libraries and its
// cloud, which cannot run here). It is this process's connection to the in-process IM service
// (EMServer): who is logged in, and the chat and group managers. Callbacks arrive on the
// stand-in's background thread, as the SDK's do.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

import java.util.List;

public class EMClient {
    private static final EMClient instance = new EMClient();

    volatile String currentUser;
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();

    public static EMClient getInstance() {
        return instance;
    }

    /** The app's start: a new process has no message listeners and nobody logged in yet. */
    public void init(Context context) {
        chatManager.listeners.clear();
        currentUser = null;
    }

    /**
     * Logs the user in. The app's backend opens an IM account for each user it registers; that
     * link is not here, so a user's first login opens the account with this password and later
     * logins must give the same one. Fails while someone is logged in. Messages that reached the
     * user meanwhile go to the listeners after onSuccess.
     */
    public void login(String user, String password, EMCallBack callback) {
        EMServer.post(() -> {
            int error;
            List<EMMessage> waiting = null;
            synchronized (EMServer.LOCK) {
                error = EMServer.login(user, password);
                if (error == 0) {
                    currentUser = user;
                    waiting = EMServer.offline.remove(user);
                }
            }
            if (error != 0) {
                callback.onError(error, EMServer.describe(error));
            } else {
                callback.onSuccess();
                EMServer.handOver(waiting);
            }
        });
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        EMServer.post(() -> {
            currentUser = null;
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    /** The logged-in user's id, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
