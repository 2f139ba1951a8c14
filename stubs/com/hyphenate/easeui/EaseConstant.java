// Stand-in for EaseUI's constants (the chat UI module of the Hyphenate IM SDK, which needs the
// SDK's native libraries and cloud): the chat screen's argument keys and chat types.
package com.hyphenate.easeui;

public class EaseConstant {
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_USER_ID = "userId";
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
}
