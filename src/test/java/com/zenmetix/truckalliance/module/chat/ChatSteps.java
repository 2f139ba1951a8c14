package com.zenmetix.truckalliance.module.chat;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServer;
import com.hyphenate.chat.EMTextMessageBody;
import com.zenmetix.truckalliance.module.chat.fragment.IMChatFragment;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the chat tests: what a screen shows, its list rows, dialogs, and other users' messages. */
final class ChatSteps {
    private ChatSteps() {
    }

    /** The texts a user sees in this view, in order, each followed by '|'. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The list row showing this text. */
    static View row(RecyclerView list, String shown) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(shown)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + shown + " in " + text(list));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the positive button of the dialog on top. */
    static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Another user's text message (to a user or a group) with the sender's name, as their app sends it. */
    static void say(String from, String to, EMMessage.ChatType type, String name, String text) {
        EMMessage message = EMServer.textMessage(from, to, type, text);
        message.setAttribute("userName", name);
        message.setAttribute("imageHead", "");
        EMServer.deliver(message);
    }

    static EMMessage last(List<EMMessage> messages) {
        return messages.get(messages.size() - 1);
    }

    static String body(EMMessage message) {
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }

    static int drawn(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chat view a chat screen (room, user or customer service) holds. */
    static IMChatFragment chatIn(Fragment screen) {
        return (IMChatFragment) screen.getChildFragmentManager().getFragments().get(0);
    }

    /** Types a message and presses 发送. */
    static void send(IMChatFragment chat, String text) {
        chat.inputMenu.editText.setText(text);
        chat.inputMenu.buttonSend.performClick();
    }
}
