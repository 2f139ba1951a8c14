/*
 * Drives the login activity's fragments through typed text and clicks against TestServer. The
 * tests check the toasts shown, the records the server keeps and the login state the app ends
 * with. Before each test, setUp starts the server, clears the IM flag and builds a new
 * LoginActivity from the intent its start method queues. The helpers find views in whichever
 * fragment fills the container, so they always act on the screen on top. click clears earlier
 * toasts and idles the main looper, so a toast read right after it comes from that click; server
 * answers come later and are awaited.
 */
package com.zenmetix.truckalliance.module.login;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.TestServer;
import com.zenmetix.truckalliance.TestSteps;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.login.activity.LoginActivity;
import com.zenmetix.truckalliance.module.login.fragment.ForgetPasswordFragment;
import com.zenmetix.truckalliance.module.login.fragment.ForgetPasswordResetFragment;
import com.zenmetix.truckalliance.module.login.fragment.LoginFragment;
import com.zenmetix.truckalliance.module.login.fragment.RegisterFragment;
import com.zenmetix.truckalliance.module.login.fragment.RegisterSetPasswordFragment;
import com.zenmetix.truckalliance.module.main.activity.MainActivity;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import static com.zenmetix.truckalliance.TestSteps.PASSWORD;
import static com.zenmetix.truckalliance.TestSteps.md5;
import static com.zenmetix.truckalliance.TestSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, registration and forgotten password through LoginActivity's screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Source of the random digits in freshPhone.
     */
    private static final Random RANDOM = new Random();
    private LoginActivity activity;

    @Before
    public void setUp() {
        TestServer.start();
        // Cleared so that a wait on IMUtils.isLogin only passes on this test's IM login.
        IMUtils.isLogin = false;
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity.start(app);
        // Building from the intent LoginActivity.start queued gives the activity the same intent
        // the app's own start makes.
        activity = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void logsInWithARegisteredPhone() {
        String phone = freshPhone();
        // The user is created through the server API directly, so only the login screens are under
        // test here.
        long id = register(phone, PASSWORD);

        login(phone, PASSWORD);
        // The user info comes after the IM login; an answer of another test may arrive in between.
        waitUntil(() -> activity.isFinishing() && IMUtils.isLogin && LoginModel.getInstance().getUserInfo() != null
                && phone.equals(LoginModel.getInstance().getUserInfo().getPhone()));

        assertEquals(id, LoginModel.getInstance().getUserId());
        // The token saved in the login preferences must map to this user's id in the server's
        // tokens table.
        assertEquals(id, ((JSONObject) TestServer.table("tokens")).getLongValue(token()));
        assertEquals(phone, LoginModel.getInstance().getUserInfo().getPhone());
        assertEquals(String.valueOf(id), EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void aLoginTakesTheImSessionOverFromTheUserBefore() {
        // A password change only marks IM as logged out; the session of the user before stays.
        TestSteps.signIn("13800000002");
        IMUtils.isLogin = false;
        String phone = freshPhone();
        long id = register(phone, PASSWORD);

        login(phone, PASSWORD);
        waitUntil(() -> activity.isFinishing() && IMUtils.isLogin
                && phone.equals(LoginModel.getInstance().getUserInfo().getPhone()));
        // The IM client's current user is the user id as text, so it must be the new user and not
        // the earlier one.
        assertEquals(String.valueOf(id), EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void registersAndOpensTheMainScreen() {
        String phone = freshPhone();
        click(R.id.tv_no_account);
        // Code verification leads to the password screen. Both passwords have eight characters and
        // match, so no length or mismatch toast stops the registration.
        passCode(RegisterFragment.class, phone, RegisterSetPasswordFragment.class);
        type(R.id.ed_password, "abcdefgh");
        type(R.id.ed_password_2, "abcdefgh");
        click(R.id.btn_affirm);
        waitUntil(() -> activity.isFinishing() && IMUtils.isLogin);

        JSONObject user = TestServer.user(phone);
        // The server stores the md5 of the password, the same form register() sends.
        assertEquals(md5("abcdefgh"), user.getString("passWord"));
        assertEquals(user.getLongValue("iD"), LoginModel.getInstance().getUserId());
        assertEquals(user.getLongValue("iD"), ((JSONObject) TestServer.table("tokens")).getLongValue(token()));
        assertEquals(phone, LoginModel.getInstance().getUserInfo().getPhone());
        assertEquals(user.getString("iD"), EMClient.getInstance().getCurrentUser());
        // Finishing the login activity goes together with starting the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetsAForgottenPassword() {
        String phone = freshPhone();
        register(phone, PASSWORD);
        click(R.id.tv_forget_password);
        passCode(ForgetPasswordFragment.class, phone, ForgetPasswordResetFragment.class);
        type(R.id.ed_password, "newpass99");
        type(R.id.ed_password_2, "newpass99");
        click(R.id.btn_affirm);
        // A successful reset returns the container to the login fragment.
        waitUntil(() -> top() instanceof LoginFragment);
        assertEquals(md5("newpass99"), TestServer.user(phone).getString("passWord"));

        login(phone, PASSWORD);
        // After the reset the server refuses the old password, and the activity stays open.
        awaitToast("密码错误");
        assertFalse(activity.isFinishing());
        login(phone, "newpass99");
        waitUntil(() -> activity.isFinishing() && IMUtils.isLogin && LoginModel.getInstance().getUserInfo() != null);
        assertEquals(TestServer.user(phone).getLongValue("iD"), LoginModel.getInstance().getUserId());
    }

    @Test
    public void emptyOrMalformedPhonesAreRefusedBeforeAnyRequest() {
        login("", PASSWORD);
        // No wait is needed: these checks run during the click before any request, so their toasts
        // exist once click has idled the looper.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        login("2380000000", PASSWORD);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        click(R.id.tv_no_account);
        waitUntil(() -> top() instanceof RegisterFragment);
        // Dropping the first of the eleven digits leaves ten. The code button refuses that number,
        // so no SMS code is stored for it below.
        String phone = freshPhone().substring(1);
        type(R.id.et_phone, phone);
        click(R.id.vt_verify);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(R.id.et_phone, "");
        click(R.id.btn_next);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(TestServer.smsCode(phone));
        assertFalse(LoginModel.getInstance().isLogin());
    }

    @Test
    public void shortOrMismatchedPasswordsAreRefused() {
        login("13800000001", "1234567");
        // The length check runs before any request, so seven characters are refused here.
        assertEquals("密码不能少于8位", ShadowToast.getTextOfLatestToast());

        String phone = freshPhone();
        click(R.id.tv_no_account);
        passCode(RegisterFragment.class, phone, RegisterSetPasswordFragment.class);
        type(R.id.ed_password, "abcdefgh");
        click(R.id.btn_affirm);
        // The checks run in order: an empty confirmation, then its length, then the match.
        // "abcdefgi" has eight characters, so only the mismatch is left.
        assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
        type(R.id.ed_password_2, "abcdefg");
        click(R.id.btn_affirm);
        assertEquals("密码不能少于8位", ShadowToast.getTextOfLatestToast());
        type(R.id.ed_password_2, "abcdefgi");
        click(R.id.btn_affirm);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // No request reached the server, so no user exists and the password screen stays on top.
        assertNull(TestServer.user(phone));
        assertTrue(top() instanceof RegisterSetPasswordFragment);
    }

    @Test
    public void aMissingOrWrongCodeIsRefused() {
        String phone = freshPhone();
        click(R.id.tv_no_account);
        waitUntil(() -> top() instanceof RegisterFragment);
        type(R.id.et_phone, phone);
        click(R.id.btn_next);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(R.id.ed_code, "12345");
        click(R.id.btn_next);
        assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast());
        type(R.id.ed_code, "123456");
        click(R.id.btn_next);
        // The first three checks answer during the click. The fourth toast is awaited, because it
        // can come after the click's idle.
        assertEquals("请先阅读并同意注册协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(R.id.cb_register)).setChecked(true);
        click(R.id.btn_next);
        awaitToast("请先获取验证码");

        click(R.id.vt_verify);
        awaitToast("验证码已发送，5分钟内有效"); // the app has the answer, whose toast would come after the next one
        String code = TestServer.smsCode(phone);
        // Picks a six-digit code that differs from the one sent: 000001 when the server sent
        // 000000, and 000000 otherwise.
        type(R.id.ed_code, code.equals("000000") ? "000001" : "000000");
        click(R.id.btn_next);
        awaitToast("验证码错误");
        assertTrue(top() instanceof RegisterFragment);
    }

    @Test
    public void theServersRefusalIsShownAsAToast() throws InterruptedException {
        login(freshPhone(), PASSWORD);
        // A fresh random phone has no account, so the server refuses the login.
        awaitToast("该手机号未注册");
        assertFalse(activity.isFinishing());

        click(R.id.tv_no_account);
        waitUntil(() -> top() instanceof RegisterFragment);
        type(R.id.et_phone, "13800000002");
        click(R.id.vt_verify);
        // This phone already has an account, so the server refuses to send it a registration code.
        awaitToast("该手机号已注册");
        // Back leaves the register screen, so the forgot-password link below can be clicked.
        activity.onBackPressed();

        Thread.sleep(510); // startFragment ignores a second start within 500 ms
        click(R.id.tv_forget_password);
        waitUntil(() -> top() instanceof ForgetPasswordFragment);
        String phone = freshPhone();
        type(R.id.et_phone, phone);
        click(R.id.vt_verify);
        awaitToast("该手机号未注册");
        // The refusal means no code was ever stored for the phone.
        assertNull(TestServer.smsCode(phone));
        assertFalse(LoginModel.getInstance().isLogin());
    }

    /** From the screen of this class: the phone, a code requested and read from the server, next; waits for the next screen. */
    private void passCode(Class<? extends Fragment> screen, String phone, Class<? extends Fragment> next) {
        waitUntil(() -> screen.isInstance(top()));
        type(R.id.et_phone, phone);
        click(R.id.vt_verify);
        awaitToast("验证码已发送，5分钟内有效"); // the app has the answer, whose toast would come after the next one
        type(R.id.ed_code, TestServer.smsCode(phone));
        // The agreement checkbox only exists on some screens. The null check lets the same steps
        // serve a screen that lacks it.
        View agreement = view(R.id.cb_register);
        if (agreement != null) {
            ((CheckBox) agreement).setChecked(true);
        }
        click(R.id.btn_next);
        waitUntil(() -> next.isInstance(top()));
    }

    private void login(String phone, String password) {
        type(R.id.et_phone, phone);
        type(R.id.ed_password, password);
        click(R.id.btn_login_in);
    }

    private static long register(String phone, String password) {
        Map<String, String> body = new HashMap<>();
        body.put("phone", phone);
        body.put("password", md5(password));
        // Sends the md5 of the password as the app does, and reads the new user's id from
        // data.user.iD in the answer.
        return TestServer.call("loginInterface/v1/register", body).getJSONObject("data").getJSONObject("user").getLongValue("iD");
    }

    private static String freshPhone() {
        // Eleven digits: "15" followed by nine zero-padded random digits, so 42 gives 15000000042.
        // Two tests could draw the same number, but this is unlikely.
        return String.format("15%09d", RANDOM.nextInt(1000000000));
    }

    private static String token() {
        // The token the app saved in the login preferences, or null before any login.
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).getString("token", null);
    }

    private Fragment top() {
        // The fragment in the container with id fragment, which is the screen every helper acts
        // on.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        // Toasts are cleared first, so an assert right after the click sees only a toast this
        // click made. Idling the looper runs what the click posted; a server answer may still come
        // later, which awaitToast covers.
        ShadowToast.reset();
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
