// Stand-in for the Hyphenate IM SDK's message listener (the served SDK needs its native libraries
// and its cloud). Called on the stand-in's background thread, like the SDK's own callbacks.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    /** Text messages that reached the logged-in user. */
    void onMessageReceived(List<EMMessage> messages);

    /** CMD messages (an action, no text) that reached the logged-in user; they are not stored. */
    void onCmdMessageReceived(List<EMMessage> messages);
}
