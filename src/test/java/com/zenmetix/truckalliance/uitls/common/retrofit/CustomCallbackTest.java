/*
 * Checks CustomCallback, the app's request callback, on real requests to TestServer: the order in
 * which its callbacks run, the loading dialog it opens and closes, the toast it shows for a
 * refused request, and that a cancelled call ends without any toast. Each test posts through
 * RetrofitUtils with a Recorder hosted by the WebActivity built in setUp. It then idles the main
 * looper until onAfter has run, and only then checks the results.
 */
package com.zenmetix.truckalliance.uitls.common.retrofit;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.App;
import com.zenmetix.truckalliance.TestServer;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.web.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Requests of the app's own callback against the backend stand-in, hosted by a real screen. */
@RunWith(RobolectricTestRunner.class)
public class CustomCallbackTest {
    /**
     * The screen the Recorder hands to CustomCallback, so the loading dialog has a window to show
     * in.
     */
    private WebActivity activity;

    @Before
    public void setUp() {
        TestServer.start();
        // setup brings the activity to resumed and visible before any request is posted.
        activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "about:blank")).setup().get();
    }

    /** Records the callbacks in order; the loading dialog is on. */
    private class Recorder extends CustomCallback {
        /**
         * The callback names in the order they ran; every run is expected to end with after.
         */
        final List<String> events = new ArrayList<>();
        String response;

        Recorder() {
            // Reads the test's activity field, so a Recorder can be made only after setUp.
            super(activity, true, true);
        }

        @Override
        public void onBefore(Call call) {
            super.onBefore(call);
            events.add("before");
        }

        @Override
        public void onError(Call call, Throwable throwable) {
            super.onError(call, throwable);
            // A cancelled call also arrives through onError; isCanceled tells it apart so that the
            // tests can expect cancelled.
            events.add(call.isCanceled() ? "cancelled" : "error");
        }

        @Override
        protected void onSuccess(Call call, String response) {
            // Keeps the raw response text for the first test to parse.
            this.response = response;
            events.add("success");
        }

        @Override
        public void onAfter(Call call) {
            super.onAfter(call);
            events.add("after");
        }
    }

    private Recorder post(String path, String body) {
        Recorder recorder = new Recorder();
        // Tagged with this test instance, so RetrofitUtils.cancelTag(this) cancels every call this
        // test made.
        RetrofitUtils.postRaw().url(path).addBody(body).tag(this).build().execute(recorder);
        return recorder;
    }

    private static void awaitAfter(Recorder recorder) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds in all.
        // It never fails by itself; the events assertion that follows does.
        for (int i = 0; i < 500 && !recorder.events.contains("after"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void appStartsAndAnAnswerReachesOnSuccess() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), App.getContext());
        assertEquals(System.getProperty("truckalliance.api"), App.BASE_URL);

        Recorder recorder = post("userInterface/v1/getUserInfo", "{\"userID\":1}");
        // Checked right after posting, before any idling, so the dialog must already be open while
        // the request is in flight.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitAfter(recorder);

        assertEquals("[before, success, after]", recorder.events.toString());
        // Once onAfter has run, the loading dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The user as LoginFragment caches it, read back through the preferences.
        LoginModel.getInstance().setUserInfo(JSON.parseObject(
                JSON.parseObject(recorder.response).getJSONObject("data").toString(), UserInfo.class));
        UserInfo user = LoginModel.getInstance().getUserInfo();
        assertEquals(1, user.getID());
        assertEquals("会员", user.getIsVIP());
        assertEquals(1, user.getvIPLevel());
        assertEquals(2, user.getIDCardCerf());
    }

    @Test
    public void aRefusalReachesOnErrorWithTheServersMessage() throws Exception {
        Recorder recorder = post("loginInterface/v1/login", "{\"phone\":\"13800000001\",\"password\":\"wrong\"}");
        awaitAfter(recorder);

        assertEquals("[before, error, after]", recorder.events.toString());
        // The toast shows the message of the refused answer.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledCallsShowNoError() throws Exception {
        // Closing the loading dialog cancels its call; so does cancelling the call's tag.
        Recorder dismissed = post("loginInterface/v1/login", "{\"phone\":\"13800000001\",\"password\":\"wrong\"}");
        ShadowDialog.getLatestDialog().dismiss();
        Recorder tagged = post("loginInterface/v1/login", "{\"phone\":\"13800000001\",\"password\":\"wrong\"}");
        RetrofitUtils.cancelTag(this);
        awaitAfter(dismissed);
        awaitAfter(tagged);

        assertEquals("[before, cancelled, after]", dismissed.events.toString());
        assertEquals("[before, cancelled, after]", tagged.events.toString());
        // No toast at all: neither cancelled call showed an error.
        assertNull(ShadowToast.getLatestToast());
    }
}
