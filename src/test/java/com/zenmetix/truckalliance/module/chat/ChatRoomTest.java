/*
 * Drives the chat-room screens under Robolectric, with the backend from TestServer on one side and
 * EMServer as the IM side the tests control. Each test signs in as a seeded user and enters a
 * district room from the main screen. EMServer is reset before each test, while backend state such
 * as the room's mute flag lasts across tests and is switched off after each one. The helpers must
 * run in order: enter reaches the room's IMChatFragment, groupDetail opens the detail from the
 * room toolbar, and members opens the member list from the detail. Fragments are found by a tag
 * equal to their class name.
 */
package com.zenmetix.truckalliance.module.chat;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServer;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.TestServer;
import com.zenmetix.truckalliance.TestSteps;
import com.zenmetix.truckalliance.module.chat.activity.SingleChatActivity;
import com.zenmetix.truckalliance.module.chat.fragment.ChatFragment;
import com.zenmetix.truckalliance.module.chat.fragment.ChatGroupDetailFragment;
import com.zenmetix.truckalliance.module.chat.fragment.ChatMemberFragment;
import com.zenmetix.truckalliance.module.chat.fragment.ChatNoticeListFragment;
import com.zenmetix.truckalliance.module.chat.fragment.IMChatFragment;
import com.zenmetix.truckalliance.module.chat.fragment.MemberDetailFragment;
import com.zenmetix.truckalliance.module.chat.fragment.NoticeDetailFragment;
import com.zenmetix.truckalliance.module.chat.fragment.NoticePostFragment;
import com.zenmetix.truckalliance.module.chat.fragment.ReportFragment;
import com.zenmetix.truckalliance.module.chat.fragment.SingleChatFragment;
import com.zenmetix.truckalliance.module.forum.fragment.FroumListForUseridFragment;
import com.zenmetix.truckalliance.module.main.activity.MainActivity;
import com.zenmetix.truckalliance.module.main.fragment.MainFragment;
import com.zenmetix.truckalliance.module.personal_center.activity.PersonalCenterActivity;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.hyphenate.chat.EMMessage.ChatType.GroupChat;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.body;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.chatIn;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.confirm;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.drawn;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.idle;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.dialog;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.last;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.row;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.say;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.send;
import static com.zenmetix.truckalliance.module.chat.ChatSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The department chat rooms, entered from the main screen's local room (the room of the district
 * the user is in): chat, the notice strip, group detail, members, profiles and notices.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    /**
     * This is both the IM group id and the backend department id of the 西湖区 room; mute and room()
     * use the same 5001 as a literal.
     */
    private static final String WEST_LAKE = "5001";
    /**
     * Set by enter and kept so a test can recreate the activity or hand it a new intent.
     */
    private ActivityController<MainActivity> main;
    /**
     * The current MainActivity. It must be read again from main after recreate, because recreate
     * creates a new instance.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Resets the IM side before each test; each test creates the groups it needs itself.
        EMServer.reset();
    }

    @After
    public void unmute() {
        // The backend keeps the mute flag across tests, so every test ends with the room unmuted,
        // whatever it set.
        mute(0);
    }

    /** The owner's voice ban of the 西湖区 room, as the backend holds it (type 1 on, 0 off). */
    private static void mute(int type) {
        // A String body is sent as JSON unchanged; for example, mute(1) posts type 1 for
        // department 5001.
        TestServer.call("departmentInterface/v1/muteAllUser", "{\"departmentID\":\"5001\",\"type\":" + type + "}");
    }

    /** Signs in, lets the main screen know the user's district, and enters its local room with 进入. */
    private IMChatFragment enter(String phone, String district) {
        // Signing in first sets the user that the main screen and IM act for.
        TestSteps.signIn(phone);
        SPUtils.getInstance("location").put("city", "杭州市");
        SPUtils.getInstance("location").put("district", district);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        // The wait checks that the local room shows the given district, e.g. 杭州市西湖区, before 进入 is
        // tapped.
        TestSteps.waitUntil(() -> text(activity.findViewById(R.id.tv_char_name)).equals("杭州市" + district + "|"));
        // tv_chat_go_in is the 进入 button of the local room row.
        activity.findViewById(R.id.tv_chat_go_in).performClick();
        // Entering takes HTTP and IM answers, so the room fragment appears only after this wait.
        TestSteps.waitUntil(() -> screen(ChatFragment.class) != null);
        // chatIn gets the IMChatFragment nested in the room screen.
        return chatIn(screen(ChatFragment.class));
    }

    private Fragment screen(Class<? extends Fragment> type) {
        // Returns null when no fragment has the tag, which the waits treat as not yet open, or as
        // closed.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private View view(Class<? extends Fragment> type, int id) {
        // Needs the fragment to be present; call it only after screen(type) is non-null.
        return screen(type).getView().findViewById(id);
    }

    /** From the room, the group detail with its members counted. */
    private View groupDetail() {
        view(ChatFragment.class, R.id.toolbar_right).performClick();
        // Waits until both the member count and the heat tip are filled, since these two texts
        // load after the detail opens.
        TestSteps.waitUntil(() -> screen(ChatGroupDetailFragment.class) != null
                && ((TextView) view(ChatGroupDetailFragment.class, R.id.tv_member)).length() > 0
                && ((TextView) view(ChatGroupDetailFragment.class, R.id.tv_tip)).length() > 0);
        return screen(ChatGroupDetailFragment.class).getView();
    }

    /** From the group detail, the member list once it is filled. */
    private RecyclerView members() {
        view(ChatGroupDetailFragment.class, R.id.ll_watch_member).performClick();
        // The 群成员 heading appears only after the members have loaded.
        TestSteps.waitUntil(() -> screen(ChatMemberFragment.class) != null
                && text(view(ChatMemberFragment.class, R.id.recycler_view)).contains("群成员"));
        return (RecyclerView) view(ChatMemberFragment.class, R.id.recycler_view);
    }


    private static JSONObject room() {
        // Reads the department as the backend holds it, e.g. its isMute flag.
        return TestServer.call("departmentInterface/v1/getDepartmentDetil", "{\"departmentID\":\"5001\"}")
                .getJSONObject("data");
    }


    @Test
    public void enterTheRoomSendAndReceive() {
        // 13800000002 is 小李, as the userName of the sent message shows.
        IMChatFragment chat = enter("13800000002", "西湖区");
        // The title shows the room's member count in brackets.
        assertEquals("杭州市西湖区(128)|", text(view(ChatFragment.class, R.id.toolbar_title)));

        send(chat, "师傅们好");
        // The newest message EMServer holds for the 5001 group.
        EMMessage sent = last(EMServer.getMessages("1", WEST_LAKE));
        assertEquals("师傅们好", body(sent));
        assertEquals("小李", sent.getStringAttribute("userName", null));

        // User 1, 老王, sends to the group, as another member's device would.
        say("1", WEST_LAKE, GroupChat, "老王", "欢迎新朋友");
        // The list shows each message as sender then body, in the order they arrived.
        TestSteps.waitUntil(() -> text(chat.messageList).equals("小李|师傅们好|老王|欢迎新朋友|"));

        // the phone turned, the room keeps one chat, with no title bar of its own, and its avatars open profiles
        main.recreate();
        activity = main.get();
        idle();
        // After recreate the room holds exactly one chat fragment, not a new one added beside the
        // restored one.
        assertEquals(1, screen(ChatFragment.class).getChildFragmentManager().getFragments().size());
        IMChatFragment turned = chatIn(screen(ChatFragment.class));
        // Inside the room the chat's own title bar is hidden, and the room's toolbar serves as the
        // title.
        assertEquals(View.GONE, turned.titleBar.getVisibility());
        ((ViewGroup) row(turned.messageList, "欢迎新朋友")).getChildAt(0).performClick();
        // Child 0 of an incoming message row, tapped above, is the sender's avatar, and it opens
        // that member's profile.
        TestSteps.waitUntil(() -> screen(MemberDetailFragment.class) != null);
    }

    @Test
    public void cmdMessagesShowTheNoticeStrip() {
        enter("13800000002", "西湖区");
        View strip = view(ChatFragment.class, R.id.notice_root);
        // The strip stays hidden until a cmd message for this room arrives.
        assertEquals(View.GONE, strip.getVisibility());
        // a notice of another of the user's rooms is not this room's
        EMServer.createGroup("5003", "1", "2");
        EMServer.deliver(EMServer.cmdMessage("admin", "5003", GroupChat, "{\"msgType\":1}"));
        idle();
        // A cmd message from another room leaves this room's strip hidden.
        assertEquals(View.GONE, strip.getVisibility());

        // msgType 0 is an owner change, and both names arrive percent-encoded in the cmd body.
        EMServer.deliver(EMServer.cmdMessage("admin", WEST_LAKE, GroupChat,
                "{\"msgType\":0,\"OAName\":\"%E8%80%81%E7%8E%8B\",\"NAName\":\"%E5%B0%8F%E6%9D%8E\"}"));
        TestSteps.waitUntil(() -> strip.getVisibility() == View.VISIBLE);
        assertEquals("房主由\"老王\"变更为\"小李\"|", text(strip));
        // Tapping an owner-change strip only hides it; no detail opens.
        strip.performClick();
        assertEquals(View.GONE, strip.getVisibility());
        assertNull(screen(ChatGroupDetailFragment.class));
        // without one of the names, the change is told in general words
        EMServer.deliver(EMServer.cmdMessage("admin", WEST_LAKE, GroupChat, "{\"msgType\":0,\"OAName\":\"%E8%80%81%E7%8E%8B\"}"));
        TestSteps.waitUntil(() -> strip.getVisibility() == View.VISIBLE);
        // Only OAName was sent, so the general owner-change text shows instead of the names.
        assertEquals("房主发生变更|", text(strip));

        EMServer.deliver(EMServer.cmdMessage("admin", WEST_LAKE, GroupChat, "{\"msgType\":1}"));
        TestSteps.waitUntil(() -> strip.getVisibility() == View.VISIBLE);
        // msgType 1 is a new notice, and tapping that strip opens the group detail.
        assertEquals("有新的公告已发布|", text(strip));
        strip.performClick();
        TestSteps.waitUntil(() -> screen(ChatGroupDetailFragment.class) != null);
    }

    @Test
    public void groupDetailShowsTheRoomAndLetsTheOwnerMuteAndLeave() {
        // Users 1, 2 and 3 with 1 as owner; the later member lists show that getMembers never
        // includes the owner.
        EMServer.createGroup(WEST_LAKE, "1", "2", "3");
        // The ban is set on the backend before anyone enters, so the room opens already muted.
        mute(1);
        // 13800000001 is the owner, 老王.
        IMChatFragment chat = enter("13800000001", "西湖区");
        // The owner keeps the voice button even under the ban, while a member loses it, as the
        // member test shows.
        assertEquals(View.VISIBLE, chat.inputMenu.buttonVoice.getVisibility());
        View detail = groupDetail();
        assertEquals("杭州市西湖区|", text(detail.findViewById(R.id.tv_title)));
        // The room's heat rank within its city.
        assertEquals("当前热度：杭州市 第 1 名|", text(detail.findViewById(R.id.tv_tip)));
        // A page of size 1 holds only the newest notice, which the detail's notice block must
        // start with.
        JSONObject newest = TestServer.call("departmentInterface/v1/getDepartmentNoticeList",
                "{\"departmentID\":\"5001\",\"page\":1,\"pageSize\":1}").getJSONObject("data")
                .getJSONArray("rows").getJSONObject(0);
        assertTrue(text(detail.findViewById(R.id.include_notice)).startsWith(newest.getString("title") + "|老王 "));
        // The owner plus the two members, which matches the three avatars checked next.
        assertEquals("3名成员|", text(detail.findViewById(R.id.tv_member)));
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // The room was muted before the owner entered: lifting the ban asks nothing, setting it asks first.
        View mute = detail.findViewById(R.id.image_mute);
        // The muted icon shows because the backend flag was 1 when the detail loaded.
        assertEquals(R.drawable.ic_mute_yes, drawn(mute));
        // Lifting the ban happens at once, with no confirm() needed.
        mute.performClick();
        TestSteps.waitUntil(() -> !IMUtils.isMute);
        assertEquals(R.drawable.ic_mute_no, drawn(mute));
        // The change reaches the backend flag as well as IMUtils.isMute.
        assertEquals(0, room().getIntValue("isMute"));
        // Setting the ban asks first, so confirm() accepts the dialog.
        mute.performClick();
        confirm();
        TestSteps.waitUntil(() -> IMUtils.isMute);
        assertEquals(R.drawable.ic_mute_yes, drawn(mute));
        assertEquals(1, room().getIntValue("isMute"));

        detail.findViewById(R.id.btn_exit).performClick();
        confirm();
        TestSteps.waitUntil(() -> "退出聊天室成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the owner leaves, the IM group has no owner.
        assertNull(EMServer.getGroup(WEST_LAKE).getOwner());
        // Back to the main screen: the home already on top gets the intent, and the room's screens close.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // newIntent hands the intent to the running MainActivity instead of building a second one.
        main.newIntent(home);
        idle();
        assertNull(screen(ChatGroupDetailFragment.class));
        assertNull(screen(ChatFragment.class));
        // With the room screens closed, the main fragment is visible again.
        assertTrue(screen(MainFragment.class).isVisible());
    }

    @Test
    public void memberListInSectionsWithSearchAndTheOwnerRemovingAMember() {
        // Group 5002 of 滨江区, owned by user 2 (小李, the user who signs in next), with members 1 and
        // 3.
        EMServer.createGroup("5002", "2", "1", "3");
        enter("13800000002", "滨江区");
        groupDetail();
        RecyclerView list = members();
        // The owner appears under 房主 and the other members under 群成员.
        String all = "|房主|小李|尊贵会员|老王|群成员|张师傅|";
        assertEquals(all, text(list));
        EditText search = list.findViewById(R.id.ed_search);
        // A search term narrows the list to matching names.
        search.setText("张");
        TestSteps.waitUntil(() -> text(list).equals("张|张师傅|"));
        // Clearing the search brings back the full list.
        search.setText("");
        TestSteps.waitUntil(() -> text(list).equals(all));
        // a section heading is no member: a long press or a tap on it does nothing
        Dialog before = ShadowDialog.getLatestDialog();
        // A heading has no member behind it, so neither press opens a dialog or a profile.
        row(list, "房主").performLongClick();
        row(list, "房主").performClick();
        idle();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(screen(MemberDetailFragment.class));

        // the member pressed is removed, even when the list is filtered before the removal is confirmed
        row(list, "张师傅").performLongClick();
        // The long press opened the owner's menu, and item 0 is chosen as removal.
        dialog().getListView().performItemClick(null, 0, 0);
        // Filtering between choosing and confirming must not change whom the removal hits.
        search.setText("老");
        confirm();
        // Members were 1 and 3; after 3 is removed, only 1 is left.
        TestSteps.waitUntil(() -> EMServer.getGroup("5002").getMembers().size() == 1);
        search.setText("");
        TestSteps.waitUntil(() -> text(list).equals("|房主|小李|尊贵会员|老王|"));
        assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
        // The member left is 老王, user 1.
        assertEquals("[1]", EMServer.getGroup("5002").getMembers().toString());

        // removed from their profile, a member leaves the list shown again
        row(list, "老王").performClick();
        // A tap opens the profile, and phone text containing 138 shows that it has loaded.
        TestSteps.waitUntil(() -> screen(MemberDetailFragment.class) != null
                && text(view(MemberDetailFragment.class, R.id.include_phone)).contains("138"));
        // The owner sees the remove action on a member's profile.
        view(MemberDetailFragment.class, R.id.toolbar_remove).performClick();
        confirm();
        // A confirmed removal closes the profile and reloads the list, which now has only the
        // owner section.
        TestSteps.waitUntil(() -> screen(MemberDetailFragment.class) == null && text(list).equals("|房主|小李|"));
        // Both non-owner members are gone.
        assertEquals("[]", EMServer.getGroup("5002").getMembers().toString());
    }

    @Test
    public void memberProfileWithReportTheirPostsAndAPrivateChat() throws Exception {
        // Signed in as 小李, user 2, who is a member of this room and not its owner.
        IMChatFragment chat = enter("13800000002", "西湖区");
        say("1", WEST_LAKE, GroupChat, "老王", "有事找我");
        TestSteps.waitUntil(() -> text(chat.messageList).contains("有事找我"));
        ((ViewGroup) row(chat.messageList, "有事找我")).getChildAt(0).performClick();
        TestSteps.waitUntil(() -> screen(MemberDetailFragment.class) != null
                && text(view(MemberDetailFragment.class, R.id.include_phone)).contains("138"));
        View profile = screen(MemberDetailFragment.class).getView();
        assertEquals("姓名|老王|", text(profile.findViewById(R.id.include_name)));
        assertEquals("性别|男|", text(profile.findViewById(R.id.include_sex)));
        assertEquals("信息认证|已认证|", text(profile.findViewById(R.id.include_cerif)));
        // The phone number is shown masked after its first three digits.
        assertEquals("已绑定手机号|138********|", text(profile.findViewById(R.id.include_phone)));
        // A member sees no remove action.
        assertEquals(View.GONE, profile.findViewById(R.id.toolbar_remove).getVisibility());

        profile.findViewById(R.id.tv_report).performClick();
        idle();
        ((EditText) view(ReportFragment.class, R.id.et_report)).setText("群里发广告");
        view(ReportFragment.class, R.id.btn_submit).performClick();
        TestSteps.waitUntil(() -> screen(ReportFragment.class) == null);
        assertEquals("举报成功，我们会尽快核实", ShadowToast.getTextOfLatestToast());
        // The new report is the last row of the reports table.
        JSONArray reports = (JSONArray) TestServer.table("reports");
        JSONObject report = reports.getJSONObject(reports.size() - 1);
        // The reporter is 2, the reported user is 1, and the content is the reason typed.
        assertEquals("2|1|群里发广告", report.getString("userID") + "|" + report.getString("reportUserID") + "|"
                + report.getString("content"));

        Thread.sleep(510); // startFragment ignores a second start within 500 ms
        profile.findViewById(R.id.btn_forum).performClick();
        // The list is titled 他的帖子 and shows 老王 first.
        TestSteps.waitUntil(() -> text(screen(FroumListForUseridFragment.class).getView()).startsWith("返回|他的帖子|老王|"));
        String posts = text(screen(FroumListForUseridFragment.class).getView());
        // Only 老王's posts show; names of the other seeded users must not appear.
        assertTrue(posts, !posts.contains("小李") && !posts.contains("张师傅"));

        profile.findViewById(R.id.btn_link).performClick();
        // btn_link starts SingleChatActivity, which the test builds from the intent recorded on
        // the shadow.
        SingleChatActivity single = Robolectric.buildActivity(SingleChatActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Fragment wrapper = single.getSupportFragmentManager().findFragmentByTag(SingleChatFragment.class.getName());
        // The private chat is titled with the other user's name.
        assertEquals("老王|", text(wrapper.getView().findViewById(R.id.toolbar_title)));
        IMChatFragment privateChat = chatIn(wrapper);
        send(privateChat, "王哥你好");
        // Messages between users 1 and 2; the toUserName attribute carries the receiver's name.
        EMMessage sent = last(EMServer.getMessages("1", "2"));
        assertEquals("王哥你好", body(sent));
        assertEquals("老王", sent.getStringAttribute("toUserName", null));

        // a rotation leaves one list of their posts
        main.recreate();
        activity = main.get();
        idle();
        // After recreate the container holds one post list, not a restored one plus a new one.
        assertEquals(1, ((ViewGroup) view(FroumListForUseridFragment.class, R.id.fragment)).getChildCount());
    }

    @Test
    public void noticesListDetailAndTheOwnerPostingOne() {
        // The owner signs in, so the notice list offers posting.
        enter("13800000001", "西湖区");
        View detail = groupDetail();
        detail.findViewById(R.id.tv_watch_more).performClick();
        TestSteps.waitUntil(() -> screen(ChatNoticeListFragment.class) != null
                && text(view(ChatNoticeListFragment.class, R.id.recycler_view)).contains("群规"));
        RecyclerView notices = (RecyclerView) view(ChatNoticeListFragment.class, R.id.recycler_view);
        // Each notice row shows the title, the author with the time, and the content.
        assertTrue(text(notices).contains("周六车友聚会|老王 2018-05-01 10:00:00.0|本周六下午三点，文三路服务站集合。|"));
        // Tapping a row opens NoticeDetailFragment with the same three parts.
        row(notices, "群规").performClick();
        idle();
        assertEquals("群规|老王 2018-04-20 09:30:00.0|文明交流，禁止发广告。|",
                text(view(NoticeDetailFragment.class, R.id.tv_title)) + text(view(NoticeDetailFragment.class,
                        R.id.tv_name_time)) + text(view(NoticeDetailFragment.class, R.id.tv_content)));
        activity.onBackPressed();
        idle();

        // The 发公告 action shows for the owner; a member does not get it, as the member test shows.
        assertEquals("发公告|", text(view(ChatNoticeListFragment.class, R.id.toolbar_right_textview)));
        view(ChatNoticeListFragment.class, R.id.toolbar_right).performClick();
        idle();
        ((EditText) view(NoticePostFragment.class, R.id.ed_title)).setText("春运出车提醒");
        ((EditText) view(NoticePostFragment.class, R.id.ed_content)).setText("检查轮胎和刹车。");
        view(NoticePostFragment.class, R.id.toolbar_right).performClick();
        // The new notice comes first in the list.
        TestSteps.waitUntil(() -> text(notices).startsWith("春运出车提醒|老王 "));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // The group detail still behind the list shows the new notice too.
        assertTrue(text(detail.findViewById(R.id.include_notice)).startsWith("春运出车提醒|老王 "));
    }

    @Test
    public void aMemberHasNoOwnerControlsAndLeavesAtOnce() throws Exception {
        EMServer.createGroup(WEST_LAKE, "1", "2", "3");
        mute(1);
        IMChatFragment chat = enter("13800000002", "西湖区");
        // A member loses the voice button while the ban is on.
        assertEquals(View.GONE, chat.inputMenu.buttonVoice.getVisibility());
        View detail = groupDetail();
        // A member has no mute control.
        assertEquals(View.GONE, detail.findViewById(R.id.image_mute).getVisibility());

        RecyclerView list = members();
        Dialog before = ShadowDialog.getLatestDialog();
        // A member's long press opens no dialog.
        row(list, "张师傅").performLongClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        row(list, "张师傅").performClick();
        TestSteps.waitUntil(() -> screen(MemberDetailFragment.class) != null
                && text(view(MemberDetailFragment.class, R.id.include_phone)).contains("138"));
        assertEquals(View.GONE, view(MemberDetailFragment.class, R.id.toolbar_remove).getVisibility());
        // ll_root is shown on another user's profile but hidden on one's own, as the next test
        // shows.
        assertEquals(View.VISIBLE, view(MemberDetailFragment.class, R.id.ll_root).getVisibility());

        Thread.sleep(510); // startFragment ignores a second start within 500 ms
        detail.findViewById(R.id.tv_watch_more).performClick();
        idle();
        // A member gets no 发公告 action.
        assertEquals(View.GONE, view(ChatNoticeListFragment.class, R.id.toolbar_right_textview).getVisibility());

        // A member leaves without a confirm dialog.
        detail.findViewById(R.id.btn_exit).performClick();
        TestSteps.waitUntil(() -> "退出聊天室成功".equals(ShadowToast.getTextOfLatestToast()));
        // Of members 2 and 3, only 3 remains; owner 1 is never listed.
        assertEquals("[3]", EMServer.getGroup(WEST_LAKE).getMembers().toString());
    }

    @Test
    public void profilesOfOneselfAndOfAUserTheBackendDoesNotKnow() throws Exception {
        // 99 has an IM account in the room but no user on the backend.
        EMServer.createGroup(WEST_LAKE, "1", "2", "99");
        IMChatFragment chat = enter("13800000002", "西湖区");
        send(chat, "我是小李");
        say("99", WEST_LAKE, GroupChat, "路人", "加个好友");
        TestSteps.waitUntil(() -> text(chat.messageList).contains("加个好友"));

        ViewGroup mine = (ViewGroup) row(chat.messageList, "我是小李");
        // In one's own message row the avatar is the last child, on the opposite side from
        // incoming rows.
        mine.getChildAt(mine.getChildCount() - 1).performClick();
        TestSteps.waitUntil(() -> screen(MemberDetailFragment.class) != null
                && text(view(MemberDetailFragment.class, R.id.include_name)).equals("姓名|小李|"));
        // On one's own profile both ll_root and the remove action are hidden.
        assertEquals(View.GONE, view(MemberDetailFragment.class, R.id.ll_root).getVisibility());
        assertEquals(View.GONE, view(MemberDetailFragment.class, R.id.toolbar_remove).getVisibility());
        activity.onBackPressed();
        idle();

        Thread.sleep(510); // startFragment ignores a second start within 500 ms
        ((ViewGroup) row(chat.messageList, "加个好友")).getChildAt(0).performClick();
        // Asking the backend for user 99 ends in a dialog saying the user does not exist.
        TestSteps.waitUntil(() -> text(dialog().findViewById(android.R.id.message)).equals("用户不存在|"));
        confirm();
        idle();
        // Confirming the dialog leaves no profile open.
        assertNull(screen(MemberDetailFragment.class));
        Thread.sleep(510);
        // The count is 2 although the IM group has three ids, so 99 is not counted.
        assertEquals("2名成员|", text(groupDetail().findViewById(R.id.tv_member)));
    }

    @Test
    public void aProfileShowsTheNameAsItsUserTypedIt() {
        // Registers a fresh user and reads its id from the answer.
        String id = TestServer.call("loginInterface/v1/register", "{\"phone\":\"13700000088\",\"password\":\"x\"}")
                .getJSONObject("data").getJSONObject("user").getString("iD");
        // The name contains angle brackets, which must show as typed.
        TestServer.call("userInterface/v1/changePersonInfo", "{\"userID\":" + id + ",\"name\":\"老李<车队>\"}");
        EMServer.createGroup(WEST_LAKE, "1", "2", id);
        IMChatFragment chat = enter("13800000002", "西湖区");
        say(id, WEST_LAKE, GroupChat, "老李<车队>", "搭个伴");
        TestSteps.waitUntil(() -> text(chat.messageList).contains("搭个伴"));
        ((ViewGroup) row(chat.messageList, "搭个伴")).getChildAt(0).performClick();
        TestSteps.waitUntil(() -> screen(MemberDetailFragment.class) != null
                && text(view(MemberDetailFragment.class, R.id.include_name)).equals("姓名|老李<车队>|"));
        // tv_name shows the same name followed by a space.
        assertEquals("老李<车队> |", text(view(MemberDetailFragment.class, R.id.tv_name)));
    }

    @Test
    public void aNoticeNeedsATitleAndContent() {
        enter("13800000001", "西湖区");
        groupDetail().findViewById(R.id.tv_watch_more).performClick();
        idle();
        view(ChatNoticeListFragment.class, R.id.toolbar_right).performClick();
        idle();
        // The row count before the attempts, used to prove that no notice was posted.
        int notices = ((JSONArray) TestServer.table("notices")).size();
        View send = view(NoticePostFragment.class, R.id.toolbar_right);
        // With both fields empty, the title is checked first.
        send.performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) view(NoticePostFragment.class, R.id.ed_title)).setText("  只有标题  ");
        ((EditText) view(NoticePostFragment.class, R.id.ed_content)).setText("   ");
        // The padded title passes, but content made only of spaces counts as empty.
        send.performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        idle();
        // Nothing reached the backend, and the post screen stays open.
        assertEquals(notices, ((JSONArray) TestServer.table("notices")).size());
        assertTrue(screen(NoticePostFragment.class).isVisible());
    }

    @Test
    public void thePersonalCenterReopensTheLastRoomEntered() {
        // Signed in, but no room has been entered yet.
        TestSteps.signIn("13800000002");
        PersonalCenterActivity before = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        before.findViewById(R.id.include_recent_chat_room).performClick();
        // With no room entered, the recent-room entry only shows a toast.
        assertEquals("未获取到最近加入的聊天室", ShadowToast.getTextOfLatestToast());

        // Entering the room records it as the last room entered.
        enter("13800000002", "西湖区");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.include_recent_chat_room).performClick();
        // The personal center opens the same room fragment inside itself.
        TestSteps.waitUntil(() -> center.getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getName()) != null);
        assertEquals("杭州市西湖区(128)|", text(center.getSupportFragmentManager().findFragmentByTag(
                ChatFragment.class.getName()).getView().findViewById(R.id.toolbar_title)));
    }

    @Test
    public void aVisitorCannotGetIntoARoomFromTheHotList() {
        // No sign-in, so the user is a visitor.
        TestServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView hot = activity.findViewById(R.id.recycler_view);
        TestSteps.waitUntil(() -> text(hot).contains("浙江省|"));
        // Taps 进入 on the 浙江省 row of the hot list.
        row(hot, "浙江省|").findViewById(R.id.tv_chat_go_in).performClick();
        // Entry fails with a toast, and no room screen opens.
        TestSteps.waitUntil(() -> "进入聊天室失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(screen(ChatFragment.class));
    }
}
