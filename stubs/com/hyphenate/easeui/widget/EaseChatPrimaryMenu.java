// Stand-in for EaseUI's chat input bar (EaseUI rides on the Hyphenate IM SDK, which needs its
// native libraries and cloud): voice button, text input and send button, built in code. The voice
// button shows only while isShowVoice, which ServiceChatFragment turns off.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EaseChatPrimaryMenu extends LinearLayout {
    public static boolean isShowVoice = true;

    public final Button buttonVoice;
    public final EditText editText;
    public final Button buttonSend;

    public EaseChatPrimaryMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        buttonVoice = new Button(context);
        buttonVoice.setText("语音");
        editText = new EditText(context);
        editText.setHint("请输入消息");
        buttonSend = new Button(context);
        buttonSend.setText("发送");
        addView(buttonVoice);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttonSend);
        showVoice(true);
    }

    /** Shows the voice button when isShowVoice and the caller allow it. */
    public void showVoice(boolean allowed) {
        buttonVoice.setVisibility(isShowVoice && allowed ? View.VISIBLE : View.GONE);
    }
}
