// Stand-in for the Hyphenate IM SDK's message body (the served SDK needs its native libraries and
// its cloud): a text message carries an EMTextMessageBody, a CMD message an EMCmdMessageBody.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
