// Stand-in for the Hyphenate IM SDK's CMD body (the served SDK needs its native libraries and its
// cloud). The action is what the app turns into a CmdEvent (JSON with msgType).
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    @Override
    public String toString() {
        return action;
    }
}
