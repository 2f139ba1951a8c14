// Stand-in for the Hyphenate IM SDK's message (the served SDK needs its native libraries and its
// cloud, which cannot run here). Written from the app's callers: sender, recipient, chat type,
// body and the custom attributes that EaseUtil.packagingMessage writes and the chat lists read.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A message's id, time, sender, recipient, chat type, body and custom attributes; the in-process
 * service sets its status and runs its callback when the message is sent.
 */
public class EMMessage {
    /**
     * This stub has only text and CMD messages, while the SDK also has image, voice, file and
     * other types.
     */
    public enum Type { TXT, CMD }

    public enum ChatType { Chat, GroupChat }

    /**
     * The SDK's Status also has INPROGRESS; here a send moves a message straight from CREATE to
     * SUCCESS or FAIL.
     */
    public enum Status { CREATE, SUCCESS, FAIL }

    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    private final String msgId = String.valueOf(ids.incrementAndGet());
    private final long msgTime = System.currentTimeMillis();
    private final Type type;
    private final EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();
    private String from;
    private String to;
    private ChatType chatType = ChatType.Chat;
    volatile Status status = Status.CREATE;
    EMCallBack callback;

    EMMessage(Type type, EMMessageBody body, String from, String to) {
        this.type = type;
        this.body = body;
        this.from = from;
        this.to = to;
    }

    /** A one-to-one text message from the logged-in user; setChatType makes it a group message. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Type.TXT, new EMTextMessageBody(content),
                EMClient.getInstance().getCurrentUser(), username);
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Status status() {
        return status;
    }

    /** Told on the stand-in's background thread whether sendMessage delivered this message. */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws HyphenateException {
        return (String) attribute(key, String.class);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean getBooleanAttribute(String key) throws HyphenateException {
        return (Boolean) attribute(key, Boolean.class);
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    private Object attribute(String key, Class<?> kind) throws HyphenateException {
        Object value = attributes.get(key);
        if (!kind.isInstance(value)) {
            throw new HyphenateException(EMServer.ATTRIBUTE_NOT_FOUND, "attribute " + key + " not found");
        }
        return value;
    }

    @Override
    public String toString() {
        return type + " " + from + " -> " + to + ": " + body;
    }
}
