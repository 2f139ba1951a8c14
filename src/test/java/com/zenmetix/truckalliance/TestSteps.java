package com.zenmetix.truckalliance;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.EncryptUtils;
import com.hyphenate.chat.EMServer;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the screen tests: waiting for background answers, and a signed-in user. */
public final class TestSteps {
    public static final String PASSWORD = "12345678";

    private TestSteps() {
    }

    /** Lets the main looper and the background threads (HTTP, IM, compression) run until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) {
        // 15 s of wall-clock time, not emulated time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Background work first, then the main looper, so what it posted runs in the same
                // round.
                EMServer.awaitIdle();
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // A short real sleep lets HTTP threads move on between rounds.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Rethrown as is so the timeout message survives; other exceptions from the condition
            // become assertion errors.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String md5(String password) {
        // Lowercased: the backend login and IM login get the lowercase hex form.
        return EncryptUtils.encryptMD5ToString(password).toLowerCase();
    }

    /** Signs the seeded or registered user with this phone in, as the login screen leaves the app: backend, IM and cached user. */
    public static UserInfo signIn(String phone) {
        TestServer.start();
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        // Every seeded or registered test user has PASSWORD; the backend gets only its MD5.
        body.put("password", md5(PASSWORD));
        JSONObject data = TestServer.call("loginInterface/v1/login", body).getJSONObject("data");
        // The id key is spelled "iD" as the backend sends it.
        long id = data.getJSONObject("user").getLongValue("iD");
        LoginModel.getInstance().loginIn(data.getString("token"), id);
        Map<String, Object> who = new HashMap<>();
        who.put("userID", id);
        UserInfo user = JSON.parseObject(TestServer.call("userInterface/v1/getUserInfo", who).getString("data"), UserInfo.class);
        LoginModel.getInstance().setUserInfo(user);
        IMUtils.loginIM(String.valueOf(id), md5(PASSWORD));
        // Returns only once IM login has completed.
        waitUntil(() -> IMUtils.isLogin);
        return user;
    }

    /**
     * Once AMap asks for GPS updates, gives it a fix near 30.2741,120.13 as a device does (AMap
     * takes one without satellites, height or speed for a mock), then lets AMap's own threads run,
     * in real time, until the condition holds.
     */
    public static void gpsFix(Callable<Boolean> condition) throws Exception {
        LocationManager manager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Waits until something has asked for GPS updates, so the fix below has a receiver.
        waitUntil(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // AMap passes a GPS fix on only once its interval (2 s) has gone by since the last one,
        // counted from boot; the emulated clock starts near 0 in each test, so let the device be up a while.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.13);
        fix.setAltitude(12);
        fix.setSpeed(1);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Elapsed realtime from the emulated clock, read after the 2 s idle.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        shadowOf(manager).simulateLocation(fix);
        // At most 600 rounds, each 1 s of emulated time and 100 ms of real time. It returns
        // without failing if the condition never holds, so callers check it themselves.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
    }
}
