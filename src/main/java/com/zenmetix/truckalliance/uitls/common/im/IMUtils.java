package com.zenmetix.truckalliance.uitls.common.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.BaseInfoProvider;
import com.hyphenate.easeui.EaseUtil;
import com.hyphenate.exceptions.HyphenateException;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.App;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.entity.event.CmdEvent;
import com.zenmetix.truckalliance.entity.event.RecentEvent;
import com.zenmetix.truckalliance.entity.main.DepartmentResponse;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.customerservice.ServiceModel;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.model.wordsize.WordSizeModel;
import com.zenmetix.truckalliance.module.chat.fragment.ChatFragment;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * The app's side of the IM SDK: start-up, login and logout, and the state the chat screens share.
 */
public class IMUtils {
    /**
     * Worker threads and SDK callbacks post here, so the static fields and the EventBus posts are
     * only touched on the main thread.
     */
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
     * and CMD messages of the room open now (the one entered last) post a CmdEvent with their action.
     */
    public static void initIM() {
        // init must come before any other EMClient call. A session kept from an earlier run counts
        // as a login, so the flags are set without calling loginIM.
        EMClient.getInstance().init(App.getContext());
        if (EMClient.getInstance().isLoggedIn()) {
            loggedIn();
        }
        // One listener is added per call, so initIM must run only once, or every event would be
        // posted twice.
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // The received messages are not read; the count is rebuilt from all conversations.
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
                        // The room is read once per batch. With no room entered, every CMD message
                        // is ignored.
                        DepartmentResponse room = getNearChatRoom();
                        for (EMMessage message : messages) {
                            // Only messages sent to the room's group id, which is department_ID as
                            // text, are passed on; CMD messages to other groups or users are
                            // dropped.
                            if (room != null && message.getTo().equals(String.valueOf(room.getDepartment_ID()))) {
                                // Subscribers get only the action string.
                                EventBus.getDefault().post(new CmdEvent(((EMCmdMessageBody) message.getBody()).action()));
                            }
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
            // Group chats, and conversations with no message at all, are skipped.
            if (conversation.isGroup() || (fromOthers == null && conversation.getLastMessage() == null)) {
                continue;
            }
            // The peer is the sender of the last received message, or else the receiver of the
            // last sent one. A chat where only this user wrote therefore counts under its
            // recipient.
            String userId = fromOthers != null ? fromOthers.getFrom() : conversation.getLastMessage().getTo();
            // Customer service is left out. The id is compared as text, e.g. service id 5 matches
            // user "5".
            if (!userId.equals("" + new ServiceModel().getServiceId())) {
                count += conversation.getUnreadMsgCount();
            }
        }
        // The total is replaced, not added to, so each call gives the full current count.
        RECENT_COUNT = count;
    }

    /** Sets isLogin and recounts RECENT_COUNT once logged in (also when the user already was). */
    public static void loginIM(final String userName, final String password) {
        // getCurrentUser is null when nobody is logged in, and a repeat login by the same user
        // skips the logout.
        String current = EMClient.getInstance().getCurrentUser();
        if (current != null && !current.equals(userName)) {
            // Another user's session (e.g. left by a password change) is closed first.
            EMClient.getInstance().logout(true, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // Starts over, so the login runs once the old session is gone.
                    loginIM(userName, password);
                }

                @Override
                public void onError(int code, String error) {
                    // A failed logout leaves the new user logged out of IM, and isLogin is not
                    // changed.
                    LogUtils.e("logoutIM " + code + ":" + error);
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
            // The login is then only issued from the logout callback.
            return;
        }
        EMClient.getInstance().login(userName, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                loggedIn();
            }

            @Override
            public void onError(int code, String error) {
                // The "already logged in" error counts as success, so the flag and the count still
                // get refreshed.
                if (code == USER_ALREADY_LOGIN) {
                    loggedIn();
                } else {
                    // Any other failure is only logged, and isLogin keeps its previous value.
                    LogUtils.e("loginIM " + code + ":" + error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /** Also counts this user's unread messages afresh: the count of a user logged in before must not stay. */
    private static void loggedIn() {
        // Posted so it runs on the main thread, whether it is called from initIM or from an SDK
        // callback.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                isLogin = true;
                countRecent();
                EventBus.getDefault().post(new RecentEvent());
            }
        });
    }

    /** The callback runs on the main thread. */
    public static void logoutIM(final EMCallBack callback) {
        // true also unbinds the device token for push. isLogin, RECENT_COUNT, isHome and isMute
        // are left as they are, and callback must not be null.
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

    /** The peer of the chat open now (a user, customer service or the room). */
    private static String toUserName = "";
    /**
     * Both peer fields are empty until setChatPeer is called, and they stay set after the chat
     * closes.
     */
    private static String toImageUrl = "";

    /**
     * What EaseUtil writes onto each sent message: the logged-in user's cached name and avatar,
     * the peer's, and the shared font size, voice ban and owner flags.
     */
    private static final BaseInfoProvider PROVIDER = new BaseInfoProvider() {
        @Override
        public String getToImageUrl() {
            return toImageUrl;
        }

        @Override
        public String getToUserName() {
            return toUserName;
        }

        @Override
        public String getImageUrl() {
            // Read for every message, so a profile change shows on the next one sent. With no user
            // info cached, both the name and the avatar are "".
            UserInfo user = LoginModel.getInstance().getUserInfo();
            return user == null ? "" : user.getImageUrl();
        }

        @Override
        public String getUserName() {
            UserInfo user = LoginModel.getInstance().getUserInfo();
            return user == null ? "" : user.getName();
        }

        @Override
        public int getClient() {
            return 0;
        }

        @Override
        public boolean isBig() {
            // Read on each call, so a saved font size applies to the next message without setting
            // the provider again.
            return new WordSizeModel().getStatus();
        }

        @Override
        public boolean isMute() {
            // Inside this anonymous class the simple name resolves to the static field
            // IMUtils.isMute, not to this method.
            return isMute;
        }

        @Override
        public boolean isHome() {
            return isHome;
        }
    };

    public interface GetGroupMembers {
        void onSuccess(List<String> members);

        void onError(String error);
    }

    public interface OnQuitGroup {
        void onSuccess();

        void onError();
    }

    public interface OnRemoveUserListener {
        void onSuccess();

        void onError();
    }

    /** Names the peer of the chat being opened and hands EaseUtil the provider. */
    public static void setChatPeer(String name, String imageUrl) {
        // The peer is global: opening another chat replaces it for every later message.
        toUserName = name;
        toImageUrl = imageUrl;
        // The same provider object is handed over on every call.
        EaseUtil.setProvider(PROVIDER);
    }

    /**
     * Enters a department's room: reads its voice ban from the backend, joins its IM group (id =
     * department_ID), sets isHome and isMute, remembers the room for getNearChatRoom and opens
     * ChatFragment. Failures are toasted.
     */
    public static void goDepartment(final BaseFragment from, final DepartmentResponse department) {
        // The IM group id is the department id as text, e.g. 1024 gives "1024".
        final String groupId = String.valueOf(department.getDepartment_ID());
        Map<String, Object> params = new HashMap<>(1);
        params.put("departmentID", groupId);
        RetrofitUtils.postRaw().url("departmentInterface/v1/getDepartmentDetil")
                .addBody(JSON.toJSONString(params))
                .tag(from)
                .build()
                .execute(new CustomCallback(from.getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        // The response must hold a data object. An isMute of 1 means muted; any
                        // other value, or a missing field, gives false.
                        final boolean mute = JSON.parseObject(response).getJSONObject("data").getIntValue("isMute") == 1;
                        // joinGroup blocks on the network, so it runs off the main thread. If it
                        // fails, the flags and the remembered room stay as they were.
                        new Thread(() -> {
                            try {
                                EMClient.getInstance().groupManager().joinGroup(groupId);
                                MAIN.post(() -> enter(from, department, mute));
                            } catch (HyphenateException e) {
                                ToastUtils.showShort("进入聊天室失败，请稍后重试");
                            }
                        }).start();
                    }
                });
    }

    private static void enter(BaseFragment from, DepartmentResponse department, boolean mute) {
        long userId = LoginModel.getInstance().getUserId();
        // isMute and isHome are set before ChatFragment opens, because PROVIDER reads them for
        // every message.
        isMute = mute;
        // Only the department's founder gets owner rights in the room.
        isHome = department.getDepartment_Founder() == userId;
        // Each user has their own key in the "im" store, e.g. user 42 uses nearChatRoom42, so
        // every account keeps its own last room.
        SPUtils.getInstance("im").put("nearChatRoom" + userId, JSON.toJSONString(department));
        setChatPeer(department.getDepartment_Name(), department.getDepartment_LogoUrl());
        // The shared state is updated even when the fragment is gone; only the navigation is
        // skipped.
        if (from.isAdded()) {
            from.startFragment(R.id.fragment, ChatFragment.newInstance(String.valueOf(department.getDepartment_ID()),
                    department.getDepartment_Name(), String.valueOf(department.getDepartment_Number()), isHome));
        }
    }

    /** The room the logged-in user entered last (kept across restarts), or null. */
    public static DepartmentResponse getNearChatRoom() {
        String json = SPUtils.getInstance("im").getString("nearChatRoom" + LoginModel.getInstance().getUserId());
        // A missing or empty value gives null. The stored JSON is the DepartmentResponse written
        // by enter.
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, DepartmentResponse.class);
    }

    /**
     * The group's owner, then up to pageSize members, each as JSON {iD, name, isVIP, imageUrl}
     * from the backend's getUserInfo (users it does not know are left out); callbacks on the main
     * thread.
     */
    public static void getGroupMember(final Context context, final String groupId, final int pageSize,
                                      final GetGroupMembers listener) {
        new Thread(() -> {
            try {
                // getGroupFromServer blocks, hence the worker thread.
                EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                List<String> ids = new ArrayList<>();
                // Without an owner, only members are listed.
                if (group.getOwner() != null) {
                    ids.add(group.getOwner());
                }
                List<String> members = group.getMembers();
                // pageSize caps the members and does not count the owner, e.g. pageSize 10 with 30
                // members asks for 11 profiles. pageSize must be 0 or more for subList.
                ids.addAll(members.subList(0, Math.min(pageSize, members.size())));
                // fetchMembers empties ids as it goes.
                MAIN.post(() -> fetchMembers(context, ids, new ArrayList<String>(), listener));
            } catch (HyphenateException e) {
                MAIN.post(() -> listener.onError("获取群成员失败"));
            }
        }).start();
    }

    /** Asks the backend for each member's profile in turn, then hands the list over. */
    private static void fetchMembers(final Context context, final List<String> ids, final List<String> members,
                                     final GetGroupMembers listener) {
        // End of the chain. If the group has no members, the list holds only the owner, or
        // nothing.
        if (ids.isEmpty()) {
            listener.onSuccess(members);
            return;
        }
        Map<String, Object> params = new HashMap<>(1);
        // The first id is taken off the list, so the results keep the order of ids.
        params.put("userID", ids.remove(0));
        RetrofitUtils.postRaw().url("userInterface/v1/getUserInfo")
                .addBody(JSON.toJSONString(params))
                .build()
                .execute(new CustomCallback(context, false, false) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        JSONObject user = JSON.parseObject(response).getJSONObject("data");
                        // A response without data skips this user and moves on to the next.
                        if (user != null) {
                            JSONObject member = new JSONObject();
                            // The keys keep the backend's spelling, including "iD".
                            member.put("iD", user.getLongValue("iD"));
                            member.put("name", user.getString("name"));
                            member.put("isVIP", user.getString("isVIP"));
                            member.put("imageUrl", user.getString("imageUrl"));
                            members.add(member.toJSONString());
                        }
                        // Requests run one after another, each started from the previous one's
                        // success, so n ids take n round trips.
                        fetchMembers(context, ids, members, listener);
                    }

                    @Override
                    public void onError(Call call, Throwable throwable) {
                        super.onError(call, throwable);
                        // One failed profile ends the whole fetch, and the members gathered so far
                        // are not returned.
                        listener.onError("获取群成员失败");
                    }
                });
    }

    /** Leaves the group; callbacks on the main thread. */
    public static void quitGroup(Context context, final String groupId, final OnQuitGroup listener) {
        // leaveGroup blocks, so it runs on a new thread.
        new Thread(() -> {
            try {
                EMClient.getInstance().groupManager().leaveGroup(groupId);
                MAIN.post(listener::onSuccess);
            } catch (HyphenateException e) {
                MAIN.post(listener::onError);
            }
        }).start();
    }

    /** The owner removes a member from the group; callbacks on the main thread. */
    public static void removeUserFormGroup(Context context, final String groupId, final String userId,
                                           final OnRemoveUserListener listener) {
        // removeUserFromGroup blocks, so it runs on a new thread, like quitGroup.
        new Thread(() -> {
            try {
                EMClient.getInstance().groupManager().removeUserFromGroup(groupId, userId);
                MAIN.post(listener::onSuccess);
            } catch (HyphenateException e) {
                MAIN.post(listener::onError);
            }
        }).start();
    }
}
