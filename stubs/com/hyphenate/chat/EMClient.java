// Stand-in for the Hyphenate IM SDK's client (the served SDK needs its native libraries and its
// cloud, which cannot run here). It is this process's connection to the in-process IM service
// (EMServer): who is logged in, and the chat and group managers. Callbacks arrive on the
// stand-in's background thread, as the SDK's do.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;

import java.util.List;

public class EMClient {
    private static final EMClient instance = new EMClient();

    volatile String currentUser;
    private SharedPreferences session;
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * The app's start: a new process has no message listeners; as with the SDK's auto-login, the
     * user logged in when the app last ran is logged in again.
     */
    public void init(Context context) {
        chatManager.listeners.clear();
        session = context.getSharedPreferences("em_client", Context.MODE_PRIVATE);
        currentUser = session.getString("user", null);
    }

    /**
     * Logs the user in. The app's backend opens each user's IM account and keeps its password in
     * step with its own (register, reset); that link is not here, so the password the app gives
     * is taken. Fails while someone is logged in. Messages that reached the user meanwhile go to
     * the listeners after onSuccess.
     */
    public void login(String user, String password, EMCallBack callback) {
        EMServer.post(() -> {
            int error;
            List<EMMessage> waiting = null;
            synchronized (EMServer.LOCK) {
                error = EMServer.login(user, password);
                if (error == 0) {
                    currentUser = user;
                    session.edit().putString("user", user).apply();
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

    /**
     * The unbindToken argument is ignored here. The SDK uses it to unbind the device's push token
     * on logout.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        EMServer.post(() -> {
            currentUser = null;
            session.edit().remove("user").apply();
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
