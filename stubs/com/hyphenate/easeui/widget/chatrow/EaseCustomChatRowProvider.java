// Stand-in for EaseUI's custom chat row provider (EaseUI rides on the Hyphenate IM SDK, which needs
// its native libraries and cloud). The app only names it as a return type and returns null; the
// stand-in's chat screen has no custom rows.
package com.hyphenate.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
