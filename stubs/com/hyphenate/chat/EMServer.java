// The server side of the Hyphenate IM SDK stand-in: the served SDK needs its native libraries and
// its cloud, so the IM service's state lives here, in the process: accounts, groups (a
// department's id is its group id) with owner and members, every user's conversations and unread
// counts, and the messages that wait for a user who is not logged in. The app reaches it through
// EMClient; a test drives it here, as the cloud would: create groups, deliver text messages from
// other users and CMD messages with an action. Listener callbacks run on one background thread.
// The backend's departments have their groups from the start (seedGroups).
package com.hyphenate.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class EMServer {
    public static final int USER_ALREADY_LOGIN = 200;
    public static final int USER_NOT_LOGIN = 201;
    public static final int INVALID_USER_NAME = 203;
    public static final int ATTRIBUTE_NOT_FOUND = 500;
    public static final int GROUP_INVALID_ID = 600;
    public static final int GROUP_NOT_JOINED = 602;
    public static final int GROUP_PERMISSION_DENIED = 603;

    static final Object LOCK = new Object();
    static final Map<String, EMGroup> groups = new HashMap<>();
    private static final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    static final Map<String, List<EMMessage>> offline = new HashMap<>();

    private static final AtomicInteger pending = new AtomicInteger();
    private static final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EMClient");
        t.setDaemon(true);
        return t;
    });

    static {
        seedGroups();
    }

    /**
     * The IM service holds a group for each department of the backend's seed data
     * (classpath backend/seed.json): group id = department_ID, owner = department_Founder.
     */
    private static void seedGroups() {
        try (Scanner in = new Scanner(EMServer.class.getClassLoader().getResourceAsStream("backend/seed.json"),
                "UTF-8")) {
            for (Object row : JSON.parseObject(in.useDelimiter("\\A").next()).getJSONArray("departments")) {
                JSONObject department = (JSONObject) row;
                createGroup(department.getString("department_ID"), department.getString("department_Founder"));
            }
        }
    }

    /** Creates (or replaces) a group with its owner (may be null) and members. */
    public static void createGroup(String groupId, String owner, String... members) {
        synchronized (LOCK) {
            List<String> list = new ArrayList<>();
            Collections.addAll(list, members);
            groups.put(groupId, new EMGroup(groupId, owner, list));
        }
    }

    /** The group as it stands, or null. */
    public static EMGroup getGroup(String groupId) {
        synchronized (LOCK) {
            EMGroup group = groups.get(groupId);
            return group == null ? null : group.copy();
        }
    }

    /** A text message from user `from` to user or group `to`; set attributes, then deliver it. */
    public static EMMessage textMessage(String from, String to, EMMessage.ChatType chatType, String text) {
        EMMessage message = new EMMessage(EMMessage.Type.TXT, new EMTextMessageBody(text), from, to);
        message.setChatType(chatType);
        return message;
    }

    /** A CMD message (the service's notices, e.g. action {"msgType":1}) to a user or a group. */
    public static EMMessage cmdMessage(String from, String to, EMMessage.ChatType chatType, String action) {
        EMMessage message = new EMMessage(EMMessage.Type.CMD, new EMCmdMessageBody(action), from, to);
        message.setChatType(chatType);
        return message;
    }

    /**
     * Delivers a message as the service would and returns once the logged-in user's listeners
     * have run. Throws IllegalStateException when the service refuses it (no such group; a text
     * from someone who is not a member).
     */
    public static void deliver(EMMessage message) {
        int error = send(message);
        if (error != 0) {
            throw new IllegalStateException(describe(error) + ": " + message);
        }
        awaitIdle();
    }

    /** The messages of a user's conversation (peer id or group id); empty when there is none. */
    public static List<EMMessage> getMessages(String user, String conversationId) {
        synchronized (LOCK) {
            EMConversation conversation = conversations(user).get(conversationId);
            return conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
        }
    }

    /** Waits until the background thread has run every callback queued so far. */
    public static void awaitIdle() {
        while (pending.get() > 0) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Forgets accounts, messages and changes to groups, and logs the client out (for a test's
     * start); the departments' groups stand as seeded.
     */
    public static void reset() {
        awaitIdle();
        synchronized (LOCK) {
            groups.clear();
            conversations.clear();
            offline.clear();
            EMClient.getInstance().currentUser = null;
            seedGroups();
        }
    }

    static String describe(int error) {
        switch (error) {
            case USER_ALREADY_LOGIN: return "User is already login";
            case USER_NOT_LOGIN: return "User is not logged in";
            case INVALID_USER_NAME: return "Empty user name or password";
            case GROUP_INVALID_ID: return "Group does not exist";
            case GROUP_NOT_JOINED: return "Not a member of the group";
            case GROUP_PERMISSION_DENIED: return "Permission denied";
            default: return "Error " + error;
        }
    }

    static void post(Runnable task) {
        pending.incrementAndGet();
        thread.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                pending.decrementAndGet();
            }
        });
    }

    /** Called under LOCK; 0 when the user may log in. */
    static int login(String user, String password) {
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            return INVALID_USER_NAME;
        }
        if (EMClient.getInstance().currentUser != null) {
            return USER_ALREADY_LOGIN;
        }
        return 0;
    }

    /** Called under LOCK: a user's conversations, by id. */
    static Map<String, EMConversation> conversations(String user) {
        Map<String, EMConversation> map = conversations.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(user, map);
        }
        return map;
    }

    static EMConversation conversation(String user, String id, EMConversation.EMConversationType type,
                                       boolean create) {
        synchronized (LOCK) {
            EMConversation conversation = conversations(user).get(id);
            if (conversation == null && create) {
                conversation = new EMConversation(user, id, type);
                conversations(user).put(id, conversation);
            }
            return conversation;
        }
    }

    /**
     * Stores a text message in its sender's conversation, checks it, and hands it to each
     * recipient: into their conversation as unread (text), then to the listeners if they are the
     * logged-in user, else into their waiting list. Returns 0 or the error.
     */
    static int send(EMMessage message) {
        List<EMMessage> now = new ArrayList<>();
        synchronized (LOCK) {
            boolean isGroup = message.getChatType() == EMMessage.ChatType.GroupChat;
            boolean isText = message.getType() == EMMessage.Type.TXT;
            EMConversation.EMConversationType type = isGroup
                    ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
            EMGroup group = isGroup ? groups.get(message.getTo()) : null;
            int error = isGroup && group == null ? GROUP_INVALID_ID
                    : isGroup && isText && !group.has(message.getFrom()) ? GROUP_NOT_JOINED : 0;
            if (isText) {
                conversation(message.getFrom(), message.getTo(), type, true).add(message, false);
            }
            message.status = error == 0 ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
            if (error != 0) {
                return error;
            }
            String current = EMClient.getInstance().currentUser;
            for (String user : isGroup ? group.all() : Collections.singletonList(message.getTo())) {
                if (user.equals(message.getFrom())) {
                    continue;
                }
                if (isText) {
                    conversation(user, isGroup ? message.getTo() : message.getFrom(), type, true)
                            .add(message, true);
                }
                if (user.equals(current)) {
                    now.add(message);
                } else {
                    if (!offline.containsKey(user)) {
                        offline.put(user, new ArrayList<EMMessage>());
                    }
                    offline.get(user).add(message);
                }
            }
        }
        handOver(now);
        return 0;
    }

    /** Gives messages that reached the logged-in user to the listeners, on the background thread. */
    static void handOver(List<EMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<EMMessage> texts = new ArrayList<>();
        List<EMMessage> cmds = new ArrayList<>();
        for (EMMessage message : messages) {
            (message.getType() == EMMessage.Type.CMD ? cmds : texts).add(message);
        }
        post(() -> {
            for (EMMessageListener listener : EMClient.getInstance().chatManager().listeners) {
                if (!texts.isEmpty()) {
                    listener.onMessageReceived(texts);
                }
                if (!cmds.isEmpty()) {
                    listener.onCmdMessageReceived(cmds);
                }
            }
        });
    }
}
