package com.zenmetix.truckalliance.uitls.common.im;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.LogUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.zenmetix.truckalliance.App;
import com.zenmetix.truckalliance.entity.event.CmdEvent;
import com.zenmetix.truckalliance.entity.event.RecentEvent;
import com.zenmetix.truckalliance.model.customerservice.ServiceModel;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The app's side of the IM SDK: start-up, login and logout, and the state the chat screens share.
 */
public class IMUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Error code of a login while the user is still logged in. */
    private static final int USER_ALREADY_LOGIN = 200;

    /** Unread messages of the one-to-one chats (customer service not counted). */
    public static int RECENT_COUNT = 0;
    /** The logged-in user owns the room open now. */
    public static boolean isHome = false;
    /** The room open now is muted for its members. */
    public static boolean isMute = false;
    /** Logged in to the IM service. */
    public static boolean isLogin = false;

    /**
     * Starts the SDK; on the main thread, new messages recount RECENT_COUNT and post RecentEvent,
     * and CMD messages post a CmdEvent with their action.
     */
    public static void initIM() {
        EMClient.getInstance().init(App.getContext());
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        countRecent();
                        EventBus.getDefault().post(new RecentEvent());
                    }
                });
            }

            @Override
            public void onCmdMessageReceived(final List<EMMessage> messages) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        for (EMMessage message : messages) {
                            EventBus.getDefault().post(new CmdEvent(((EMCmdMessageBody) message.getBody()).action()));
                        }
                    }
                });
            }
        });
    }

    /** Sums the unread counts the way RecentChatFragment lists the chats. */
    private static void countRecent() {
        int count = 0;
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            EMMessage fromOthers = conversation.getLatestMessageFromOthers();
            if (conversation.isGroup() || (fromOthers == null && conversation.getLastMessage() == null)) {
                continue;
            }
            String userId = fromOthers != null ? fromOthers.getFrom() : conversation.getLastMessage().getTo();
            if (!userId.equals("" + new ServiceModel().getServiceId())) {
                count += conversation.getUnreadMsgCount();
            }
        }
        RECENT_COUNT = count;
    }

    /** Sets isLogin once logged in (also when the user already was). */
    public static void loginIM(String userName, String password) {
        EMClient.getInstance().login(userName, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                loggedIn();
            }

            @Override
            public void onError(int code, String error) {
                if (code == USER_ALREADY_LOGIN) {
                    loggedIn();
                } else {
                    LogUtils.e("loginIM " + code + ":" + error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private static void loggedIn() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                isLogin = true;
            }
        });
    }

    /** The callback runs on the main thread. */
    public static void logoutIM(final EMCallBack callback) {
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onError(final int code, final String error) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(code, error);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
