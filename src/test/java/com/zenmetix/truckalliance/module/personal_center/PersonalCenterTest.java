/*
 * Tests for the personal center, personal info, the more screen and safe settings, built on the
 * PersonalScreens helpers and the TestServer backend. Tests sign in as a seeded user or create a
 * fresh one through openCenterAsNewUser, then click through the screens. Each result is checked in
 * up to three places: the views, the server's user and table records, and the app's local models
 * (LoginModel, MuteModel, WordSizeModel, ServiceModel). Screens the app leaves for are checked
 * through the intents recorded on the activity's shadow. One test points the HTTP client at an
 * address with no server and restores it before continuing.
 */
package com.zenmetix.truckalliance.module.personal_center;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServer;
import com.pritevel.retrofitutils.HttpCreator;
import com.zenmetix.truckalliance.App;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.TestServer;
import com.zenmetix.truckalliance.TestSteps;
import com.zenmetix.truckalliance.entity.main.DepartmentResponse;
import com.zenmetix.truckalliance.model.customerservice.ServiceModel;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.model.mute.MuteModel;
import com.zenmetix.truckalliance.model.wordsize.WordSizeModel;
import com.zenmetix.truckalliance.module.chat.activity.SingleChatActivity;
import com.zenmetix.truckalliance.module.chat.fragment.ChatFragment;
import com.zenmetix.truckalliance.module.login.activity.LoginActivity;
import com.zenmetix.truckalliance.module.login.fragment.ForgetPasswordFragment;
import com.zenmetix.truckalliance.module.login.fragment.ForgetPasswordResetFragment;
import com.zenmetix.truckalliance.module.main.activity.MainActivity;
import com.zenmetix.truckalliance.module.main.activity.UpdateDialogActivity;
import com.zenmetix.truckalliance.module.personal_center.activity.PersonalCenterActivity;
import com.zenmetix.truckalliance.module.personal_center.fragment.ContactServiceFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.FeedBackFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.MoreFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.PersonalCenterFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.PersonalInfoEditNameFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.PersonalInfoEditSexFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.PersonalInfoFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.SafeSettingFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.WordSizeFragment;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

import static com.zenmetix.truckalliance.TestSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal center, personal info, more (settings) and safe settings. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends PersonalScreens {

    @Test
    public void rowsComeFromTheUserInfoAndTheRecentRoomOpens() throws Exception {
        // The address row joins the stored city and district without a separator, so these two
        // values give "杭州市西湖区".
        SPUtils.getInstance("location").put("city", "杭州市");
        SPUtils.getInstance("location").put("district", "西湖区");
        TestSteps.signIn("13800000001");
        // A chat message from user 2 to user 1 is delivered before the center opens, so the
        // recent-chat tip counts one message.
        EMServer.deliver(EMServer.textMessage("2", "1", EMMessage.ChatType.Chat, "在吗"));
        launchCenter();
        assertEquals("老王", text(R.id.include_head_root, R.id.tv_name));
        assertEquals("杭州市西湖区", text(R.id.include_head_root, R.id.tv_address));
        assertEquals(View.GONE, view(R.id.include_vip_center, R.id.tv_tip).getVisibility()); // a member
        assertEquals("已认证", text(R.id.include_message_certification, R.id.tv_tip));
        assertEquals("您有1条消息", text(R.id.include_recent_chat, R.id.tv_tip));

        // No room has been entered yet, so the recent-room entry only shows a toast.
        click(R.id.include_recent_chat_room);
        awaitToast("未获取到最近加入的聊天室");
        // Entering a room from a room list, as the main screen does, makes it the recent one.
        IMUtils.goDepartment((PersonalCenterFragment) top(), JSON.parseObject(TestServer.call(
                "indexInterface/v1/getDepartmentList", "{\"regionPID\":330100}").getJSONObject("data")
                .getJSONArray("rows").getString(0), DepartmentResponse.class));
        open(ChatFragment.class);
        activity.onBackPressed();
        open(PersonalCenterFragment.class);
        pause();
        click(R.id.include_recent_chat_room);
        // The recent-room entry now opens the chat for the room entered above, the first
        // department the server lists for that region.
        assertEquals("5001", open(ChatFragment.class).getArguments().getString("id"));
    }

    @Test
    public void shownAgainAfterItsUserInfoFailedTheCenterStays() {
        TestSteps.signIn("13800000002");
        SPUtils.getInstance("login").put("userInfo", ""); // the login's own request not answered
        HttpCreator.init("http://127.0.0.1:1/service/", App.OK_HTTP_BUILD.build()); // no connection
        launch(PersonalCenterActivity.class, null);
        waitUntil(() -> dialog() == null); // the request has failed
        // The real base URL is restored, so the steps below and later tests reach the server
        // again.
        HttpCreator.init(App.BASE_URL, App.OK_HTTP_BUILD.build());
        ((PersonalCenterFragment) top()).startFragment(R.id.fragment, MoreFragment.newInstance());
        // Leaving for the more screen and coming back makes the center show again after its user
        // info failed; the test passes if it reappears.
        open(MoreFragment.class);
        activity.onBackPressed();
        open(PersonalCenterFragment.class);
    }

    @Test
    public void avatarFromTheGalleryIsCompressedAndUploadedAndNameSexBirthdayAreSaved() throws Exception {
        String phone = openCenterAsNewUser();
        // Grants the picture permissions first, since the gallery path needs them.
        grantPictures();
        click(R.id.include_head_root);
        open(PersonalInfoFragment.class);
        click(R.id.include_personal_info_head);
        // List position 1 is the gallery choice in the avatar dialog.
        dialog().getListView().performItemClick(null, 1, 1); // 从相册选择
        File picture = picture();
        // Answers the gallery request with the file's URI; a crop request follows.
        answerPicture(Uri.fromFile(picture));
        // The crop is asked for with aspectX 1.
        assertEquals(1, shadowOf(activity).peekNextStartedActivityForResult().intent.getIntExtra("aspectX", 0));
        answerPicture(null); // the square crop
        awaitToast("修改成功");
        // The server's stored avatar URL and the locally cached user info must agree after the
        // upload.
        String url = TestServer.user(phone).getString("imageUrl");
        assertEquals(url, LoginModel.getInstance().getUserInfo().getImageUrl());
        URLConnection upload = new URL(url).openConnection();
        // A smaller download than the source file shows the picture was compressed before upload.
        assertTrue(upload.getContentLength() < picture.length());
        assertEquals(0xFF, upload.getInputStream().read()); // a JPEG

        click(R.id.include_personal_info_name);
        open(PersonalInfoEditNameFragment.class);
        // Surrounding spaces are typed on purpose; the saved name is trimmed to "大刘".
        type(R.id.et_name, " 大刘 ");
        clickTitleRight();
        open(PersonalInfoFragment.class);
        assertEquals("大刘", text(R.id.include_personal_info_name, R.id.tv_content));
        pause();
        click(R.id.include_personal_info_sex);
        open(PersonalInfoEditSexFragment.class);
        click(R.id.include_woman);
        clickTitleRight();
        open(PersonalInfoFragment.class);
        assertEquals("女", text(R.id.include_personal_info_sex, R.id.tv_content));
        click(R.id.include_personal_info_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (1990, 4, 7) is 7 May 1990 and is shown and stored
        // unpadded as "1990-5-7".
        picker.updateDate(1990, 4, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "1990-5-7".equals(text(R.id.include_personal_info_birthday, R.id.tv_content)));
        // The birthday, stored unpadded, opens the picker at that day again.
        click(R.id.include_personal_info_birthday);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Year, 0-based month and day are packed into one number, 1990*10000 + 4*100 + 7 =
        // 19900407, so one assertion checks all three.
        assertEquals(1990 * 10000 + 4 * 100 + 7, picker.getDatePicker().getYear() * 10000
                + picker.getDatePicker().getMonth() * 100 + picker.getDatePicker().getDayOfMonth());
        picker.dismiss();

        JSONObject user = TestServer.user(phone);
        assertEquals("大刘", user.getString("name"));
        // The server stores 女 as sex "2" and the birthday in the age field.
        assertEquals("2", user.getString("sex"));
        assertEquals("1990-5-7", user.getString("age"));
        activity.onBackPressed();
        open(PersonalCenterFragment.class);
        // The center shows the new name after returning to it.
        assertEquals("大刘", text(R.id.include_head_root, R.id.tv_name));
    }

    @Test
    public void aBlankNameAndNoSexAreRefusedBeforeAnyRequest() throws Exception {
        String phone = openCenterAsNewUser();
        click(R.id.include_head_root);
        open(PersonalInfoFragment.class);
        click(R.id.include_personal_info_name);
        open(PersonalInfoEditNameFragment.class);
        // A name of only spaces counts as blank and is refused with a toast.
        type(R.id.et_name, "   ");
        clickTitleRight();
        awaitToast("请输入昵称");
        activity.onBackPressed();
        open(PersonalInfoFragment.class);
        pause();
        click(R.id.include_personal_info_sex);
        open(PersonalInfoEditSexFragment.class);
        clickTitleRight(); // a new user has none chosen
        awaitToast("请选择性别");
        // Both refusals happen before any request, so the new user's server record keeps an empty
        // name and sex "0".
        assertEquals("", TestServer.user(phone).getString("name"));
        assertEquals("0", TestServer.user(phone).getString("sex"));
    }

    @Test
    public void moreServiceDialFeedbackDoNotDisturbVersionAndUpdate() throws Exception {
        String phone = openCenterAsNewUser();
        click(R.id.include_more);
        open(MoreFragment.class);
        // The version row shows the app's version name.
        assertEquals("1.0", text(R.id.tv_version));
        // Do not disturb: the tip comes with the switch until 不再提示.
        ((SwitchCompat) view(R.id.sw_no_disturbing)).setChecked(true);
        // Switching on saves the mute state at once, before the tip dialog is answered.
        assertTrue(new MuteModel().getStatus());
        assertEquals("现在您收到消息将不在发出提示音和震动", message(dialog()));
        answerDialog(null); // 知道了
        // opened again, the screen shows mute on without the tip
        activity.onBackPressed();
        open(PersonalCenterFragment.class);
        pause();
        click(R.id.include_more);
        open(MoreFragment.class);
        // Reopened, the switch reads the saved mute state, and no tip shows because the switch was
        // only restored.
        assertTrue(((SwitchCompat) view(R.id.sw_no_disturbing)).isChecked());
        assertNull(dialog());
        ((SwitchCompat) view(R.id.sw_no_disturbing)).setChecked(false);
        ((SwitchCompat) view(R.id.sw_no_disturbing)).setChecked(true);
        // Switching off and on again shows the tip again, because 知道了 does not silence it.
        assertEquals("现在您收到消息将不在发出提示音和震动", message(dialog()));
        // The negative button is 不再提示; after it, switching off clears mute and switching on shows
        // no tip.
        answerDialog(null, DialogInterface.BUTTON_NEGATIVE);
        ((SwitchCompat) view(R.id.sw_no_disturbing)).setChecked(false);
        assertFalse(new MuteModel().getStatus());
        ((SwitchCompat) view(R.id.sw_no_disturbing)).setChecked(true);
        assertNull(dialog());

        click(R.id.rl_update); // the stand-in offers build 2; this is build 1
        // The version check is asynchronous, so the test waits for the update screen to be
        // started.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), update.getComponent().getClassName());
        // The update screen receives the release notes in its msg extra.
        assertEquals("1. 修复已知问题\n2. 优化聊天体验", update.getStringExtra("msg"));

        click(R.id.rl_link_admin);
        open(ContactServiceFragment.class);
        click(R.id.rl_service_phone);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The service phone row only opens the dialer with the number; it places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        click(R.id.rl_service_im);
        // The service chat starts only after its details load, so the test waits for the chat
        // screen's intent.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("type", 0)); // the service chat
        assertEquals("客服小卡", chat.getStringExtra("userName"));
        assertEquals("4", chat.getStringExtra("userId"));
        // The service chat's user id is also kept in ServiceModel.
        assertEquals(4, new ServiceModel().getServiceId());

        click(R.id.rl_service_feedback);
        open(FeedBackFragment.class);
        type(R.id.et_feedback, "希望增加夜间模式");
        click(R.id.btn_submit);
        awaitToast("感谢您的反馈，我们会尽快处理");
        open(ContactServiceFragment.class);
        // The newest feedback row on the server holds the submitted text and the new user's id.
        JSONArray feedbacks = (JSONArray) TestServer.table("feedbacks");
        JSONObject feedback = feedbacks.getJSONObject(feedbacks.size() - 1);
        assertEquals("希望增加夜间模式", feedback.getString("message"));
        assertEquals(TestServer.user(phone).getLongValue("iD"), feedback.getLongValue("userID"));
    }

    /**
     * Text size of the first preview row, in pixels as getTextSize reports it.
     */
    private float previewSize() {
        return ((TextView) ((RecyclerView) view(R.id.recycler_view)).getChildAt(0).findViewById(R.id.tv_char_name))
                .getTextSize();
    }

    @Test
    public void theWordSizeIsPreviewedAndKept() throws Exception {
        openCenter("13800000002");
        click(R.id.include_more);
        open(MoreFragment.class);
        click(R.id.rl_word_size);
        open(WordSizeFragment.class);
        // The preview starts at the default size and grows as soon as the big option is picked,
        // before saving.
        assertEquals(14f, previewSize(), 0.01);
        click(R.id.rb_big);
        assertEquals(18f, previewSize(), 0.01);
        clickTitleRight();
        open(MoreFragment.class);
        // Saving the big size sets WordSizeModel's status, and the screen reopens with that option
        // checked.
        assertTrue(new WordSizeModel().getStatus());
        pause();
        click(R.id.rl_word_size);
        open(WordSizeFragment.class);
        assertTrue(((RadioButton) view(R.id.rb_big)).isChecked());
    }

    @Test
    public void safeSettingsLogOutChangePhoneAndChangePassword() throws Exception {
        String phone = openCenterAsNewUser();
        click(R.id.include_safe_setting);
        open(SafeSettingFragment.class);
        assertEquals(phone, text(R.id.include_phone, R.id.tv_content));
        // Logging out clears both the app login and the chat client's user, then starts the main
        // screen.
        click(R.id.btn_exit);
        awaitToast("退出成功");
        assertFalse(LoginModel.getInstance().isLogin());
        assertNull(EMClient.getInstance().getCurrentUser());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        openCenter(phone);
        click(R.id.include_safe_setting);
        open(SafeSettingFragment.class);
        click(R.id.include_phone);
        // Answering with the right password opens the phone change flow.
        answerDialog(TestSteps.PASSWORD);
        open(ForgetPasswordFragment.class);
        // Keeps the new user's number but swaps its first three digits, for example 13912345678
        // becomes 13612345678.
        String newPhone = "136" + phone.substring(3);
        type(R.id.et_phone, newPhone);
        click(R.id.vt_verify);
        // The verification code is read from the server once it has been generated for the new
        // number.
        waitUntil(() -> TestServer.smsCode(newPhone) != null);
        type(R.id.ed_code, TestServer.smsCode(newPhone));
        click(R.id.btn_next);
        open(SafeSettingFragment.class);
        assertEquals(newPhone, text(R.id.include_phone, R.id.tv_content));
        // The server's record is now found by the new number.
        assertEquals(newPhone, TestServer.user(newPhone).getString("phone"));

        pause();
        click(R.id.include_password);
        // Changing the password also asks for the current one first.
        answerDialog(TestSteps.PASSWORD);
        open(ForgetPasswordResetFragment.class);
        type(R.id.ed_password, "newpass99");
        type(R.id.ed_password_2, "newpass99");
        click(R.id.btn_affirm);
        waitUntil(() -> dialog() != null && "修改成功请重新登录".equals(message(dialog())));
        answerDialog(null);
        // The server stores the MD5 of the new password; the change logs the user out and opens
        // the login screen.
        assertEquals(TestSteps.md5("newpass99"), TestServer.user(newPhone).getString("passWord"));
        assertFalse(LoginModel.getInstance().isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void safeSettingsRefuseAWrongPasswordAndAPhoneInUse() {
        openCenter("13800000002");
        click(R.id.include_safe_setting);
        open(SafeSettingFragment.class);
        click(R.id.include_phone);
        // A wrong password and an empty one are both refused with the same toast, and the safe
        // settings screen stays on top.
        answerDialog("12345679");
        awaitToast("登录密码输入不正确");
        click(R.id.include_password);
        answerDialog("");
        awaitToast("登录密码输入不正确");
        assertTrue(top() instanceof SafeSettingFragment);

        click(R.id.include_phone);
        answerDialog(TestSteps.PASSWORD);
        open(ForgetPasswordFragment.class);
        // User 1's number is already registered, so the code request is refused and the flow stays
        // on the phone screen.
        type(R.id.et_phone, "13800000001");
        click(R.id.vt_verify);
        awaitToast("该手机号已注册");
        assertTrue(top() instanceof ForgetPasswordFragment);
    }
}
