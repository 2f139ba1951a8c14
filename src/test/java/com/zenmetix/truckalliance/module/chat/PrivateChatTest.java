package com.zenmetix.truckalliance.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServer;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.TestServer;
import com.zenmetix.truckalliance.TestSteps;
import com.zenmetix.truckalliance.model.customerservice.ServiceModel;
import com.zenmetix.truckalliance.module.chat.activity.SingleChatActivity;
import com.zenmetix.truckalliance.module.chat.fragment.IMChatFragment;
import com.zenmetix.truckalliance.module.chat.fragment.RecentChatFragment;
import com.zenmetix.truckalliance.module.chat.fragment.ServiceChatFragment;
import com.zenmetix.truckalliance.module.chat.fragment.SingleChatFragment;
import com.zenmetix.truckalliance.module.main.activity.MainActivity;
import com.zenmetix.truckalliance.module.personal_center.activity.PersonalCenterActivity;
import com.zenmetix.truckalliance.module.personal_center.fragment.ContactServiceFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.MoreFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.SafeSettingFragment;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.hyphenate.chat.EMMessage.ChatType.Chat;
import static com.hyphenate.chat.EMMessage.ChatType.GroupChat;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.body;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.chatIn;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.confirm;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.drawn;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.idle;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.last;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.row;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.say;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.send;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-to-one chats: the recent chats of the personal center, and the customer-service chat. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    @Before
    public void setUp() {
        EMServer.reset();
        TestSteps.signIn("13800000002");
    }

    private static Fragment screen(FragmentActivity activity, Class<? extends Fragment> type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /** The activity the given one started last, built and shown. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void recentChatsLeaveOutGroupsAndServiceOpenDeleteAndCountUnread() {
        new ServiceModel().setServiceId(4);
        EMServer.createGroup("5001", "1", "2");
        EMMessage mine = EMMessage.createTxtSendMessage("明天装货吗", "3");
        mine.setAttribute("toUserName", "张师傅");
        EMClient.getInstance().chatManager().sendMessage(mine);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View badge = main.findViewById(R.id.toolbar_right_image);
        assertEquals(R.drawable.ic_personal, drawn(badge));

        say("1", "2", Chat, "老王", "在吗");
        say("1", "2", Chat, "老王", "回个话");
        say("99", "2", Chat, "路人", "你好");
        say("4", "2", Chat, "客服小卡", "您的问题已解决");
        say("1", "5001", GroupChat, "老王", "大家好");
        TestSteps.waitUntil(() -> drawn(badge) == R.drawable.ic_personal_un_read);
        assertEquals(3, IMUtils.RECENT_COUNT);

        main.findViewById(R.id.toolbar_right).performClick();
        ActivityController<PersonalCenterActivity> shown = next(main, PersonalCenterActivity.class);
        PersonalCenterActivity center = shown.get();
        TestSteps.waitUntil(() -> text(center.findViewById(R.id.include_recent_chat)).contains("您有3条消息"));
        center.findViewById(R.id.include_recent_chat).performClick();
        idle();
        RecyclerView list = screen(center, RecentChatFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals("张师傅|明天装货吗|老王|回个话|2|路人|你好|1|", text(list));

        // the chat read, the list and the count show what is left unread
        row(list, "老王").performClick();
        shown.pause().stop();
        ActivityController<SingleChatActivity> chat = next(center, SingleChatActivity.class);
        assertEquals("老王|在吗|老王|回个话|", text(chatIn(screen(chat.get(), SingleChatFragment.class)).messageList));
        chat.pause().stop().destroy();
        shown.restart().resume();
        idle();
        assertEquals("张师傅|明天装货吗|老王|回个话|路人|你好|1|", text(list));
        assertEquals(1, IMUtils.RECENT_COUNT);

        // with the other chats deleted, nothing is unread: the main screen's icon says so
        for (String other : new String[]{"张师傅", "路人"}) {
            row(list, other).performLongClick();
            confirm();
            idle();
        }
        assertEquals("老王|回个话|", text(list));
        assertNull(EMClient.getInstance().chatManager().getConversation("3"));
        assertEquals(0, IMUtils.RECENT_COUNT);
        assertEquals(R.drawable.ic_personal, drawn(badge));
    }

    @Test
    public void customerServiceChatAndEndingIt() {
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.include_more).performClick();
        idle();
        screen(center, MoreFragment.class).getView().findViewById(R.id.rl_link_admin).performClick();
        idle();
        screen(center, ContactServiceFragment.class).getView().findViewById(R.id.rl_service_im).performClick();
        TestSteps.waitUntil(() -> new ServiceModel().getServiceId() == 4);
        Intent opened = shadowOf(center).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<SingleChatActivity> controller = Robolectric.buildActivity(SingleChatActivity.class, opened).setup();
        SingleChatActivity service = controller.get();
        View wrapper = screen(service, ServiceChatFragment.class).getView();
        assertEquals("客服小卡|", text(wrapper.findViewById(R.id.toolbar_title)));
        IMChatFragment chat = chatIn(screen(service, ServiceChatFragment.class));
        assertEquals(View.GONE, chat.inputMenu.buttonVoice.getVisibility());

        send(chat, "怎么开发票");
        assertEquals("怎么开发票", body(last(EMServer.getMessages("4", "2"))));
        say("4", "2", Chat, "客服小卡", "请提供抬头");
        TestSteps.waitUntil(() -> text(chat.messageList).endsWith("客服小卡|请提供抬头|"));

        wrapper.findViewById(R.id.toolbar_right).performClick();
        confirm();
        TestSteps.waitUntil(service::isFinishing);
        assertNull(EMClient.getInstance().chatManager().getConversation("4"));
        assertEquals(0, new ServiceModel().getServiceId());
        assertFalse(((JSONObject) TestServer.table("sessions")).containsKey("2"));
        controller.pause().stop().destroy(); // as Android ends a finished activity (the screen turns voice input back on)
    }

    @Test
    public void onlyMessagesNotSeenInAnOpenChatCountAsUnread() {
        SingleChatActivity.start(RuntimeEnvironment.getApplication(), 0, "老王", "1");
        ActivityController<SingleChatActivity> open = Robolectric.buildActivity(SingleChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        IMChatFragment chat = chatIn(screen(open.get(), SingleChatFragment.class));
        say("1", "2", Chat, "老王", "到哪了");
        TestSteps.waitUntil(() -> text(chat.messageList).equals("老王|到哪了|"));
        assertEquals(0, IMUtils.RECENT_COUNT);

        open.pause().stop().destroy();
        say("1", "2", Chat, "老王", "快点");
        TestSteps.waitUntil(() -> IMUtils.RECENT_COUNT == 1);
    }

    @Test
    public void aNewLoginCountsItsOwnUnreadMessagesOnly() {
        say("1", "2", Chat, "老王", "在吗");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View badge = main.findViewById(R.id.toolbar_right_image);
        assertEquals(R.drawable.ic_personal_un_read, drawn(badge));

        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.include_safe_setting).performClick();
        idle();
        screen(center, SafeSettingFragment.class).getView().findViewById(R.id.btn_exit).performClick();
        TestSteps.waitUntil(() -> !IMUtils.isLogin);
        TestSteps.signIn("13800000003");
        assertEquals(0, IMUtils.RECENT_COUNT);
        assertEquals(R.drawable.ic_personal, drawn(badge));
    }
}
