/*
 * Runs the home screen under Robolectric against the backend that TestServer starts, gathers what
 * it shows into one text, prints that text and compares it with the expected screen. Banner pages
 * come from tapping the banner and reading the WebActivity intents it starts. Room rows come from
 * the list's children, and texts walks each view tree. A refresh is then triggered, and the test
 * waits for a renamed room owner to appear before restoring the name.
 */
package com.zenmetix.truckalliance;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.zenmetix.truckalliance.module.main.activity.MainActivity;
import com.zenmetix.truckalliance.module.web.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the app's home screen against the backend stand-in and prints what
 * it shows; it is also the main screen's test. A tall screen lets every row be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class StartTest {

    @Test
    public void mainScreenShowsBannersGuideAndRoomsAndRefreshReloadsThem() throws Exception {
        // Starts the backend once per JVM, so later tests share this server and its state.
        TestServer.start();
        // The region a returning user confirmed earlier (MainFragment stores it so).
        SPUtils.getInstance("location").put("city", "杭州市");
        SPUtils.getInstance("location").put("district", "西湖区");
        // The region is stored before the activity is built, so the main screen starts with 西湖区 in
        // its title and 杭州市西湖区 as its local room.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        ViewGroup banner = main.findViewById(R.id.banner);
        // One header child plus five room rows makes six list children, so more than five means
        // the rooms have loaded; a banner child means the banners have loaded.
        TestSteps.waitUntil(() -> list.getChildCount() > 5 && banner.getChildCount() > 0);

        List<String> banners = new ArrayList<>();
        for (int i = 0; i < 2; i++) { // each banner shows for 3 s; a tap opens its page
            // getNextStartedActivity takes the intent off the shadow's queue, so each round reads
            // only the intent from its own tap.
            banner.performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            banners.add(page.getStringExtra("title") + " -> " + page.getStringExtra("url"));
            // Moving past the banner's three seconds makes the second tap land on the second
            // banner, as the expected list shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // List child 0 is the header block: its child 1 is the guide, child 2 the local room and
        // child 3 the hot-room heading. Room rows start at list child 1.
        ViewGroup headers = (ViewGroup) list.getChildAt(0);
        List<String> rooms = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            rooms.add(String.join(" ", texts(list.getChildAt(i))));
        }
        // The local room line comes out as "本地聊天室 进入 杭州市西湖区 128人 老王". The guide is printed with
        // the list's own bracketed form.
        String screen = "title: " + String.join(" ", texts(main.findViewById(R.id.toolbar_left)))
                + " | " + ((TextView) main.findViewById(R.id.toolbar_title)).getText()
                + "\nbanners: " + banners
                + "\nguide: " + texts(headers.getChildAt(1))
                + "\n" + String.join(" ", texts(headers.getChildAt(2)))
                + "\n" + String.join(" ", texts(headers.getChildAt(3))) + ":\n  " + String.join("\n  ", rooms);
        System.out.println(screen);

        assertEquals("title: 西湖区 | 卡联会\n"
                + "banners: [卡联会上线啦 -> http://www.example.com/welcome.html, 安全驾驶月 -> http://www.example.com/safety.html]\n"
                + "guide: [论坛, 资讯, 购车顾问]\n"
                + "本地聊天室 进入 杭州市西湖区 128人 老王\n"
                + "热门聊天室:\n"
                + "  进入 浙江省 520人 老王\n  进入 杭州市西湖区 128人 老王\n  进入 杭州市滨江区 86人 小李\n"
                + "  进入 上海市浦东新区 64人 小李\n  进入 宁波市鄞州区 45人 张师傅", screen);

        // A pull on the list asks the server again: a room owner's new name shows.
        rename(3, "张师傅2");
        // finally puts the seeded name back even if the wait fails, because the server's users
        // outlive this test in the JVM.
        try {
            SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_layout);
            // The refresh listener is read from SwipeRefreshLayout's private mListener field and
            // called directly, which is the call a finished pull makes, with no touch gesture
            // needed.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            // List child 5 is the fifth room, 宁波市鄞州区, whose owner is user 3. The spinner must also
            // have stopped, so the reload is complete.
            TestSteps.waitUntil(() -> texts(list.getChildAt(5)).contains("张师傅2") && !refresh.isRefreshing());
        } finally {
            rename(3, "张师傅");
        }
    }

    private static void rename(long userId, String name) {
        // The body is built by joining strings, so the name must not contain quotes or
        // backslashes.
        TestServer.call("userInterface/v1/changePersonInfo", "{\"userID\":" + userId + ",\"name\":\"" + name + "\"}");
    }

    /** The shown texts under a view, in layout order. */
    public static List<String> texts(View view) {
        // A view that is not VISIBLE adds nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return Collections.emptyList();
        }
        List<String> texts = new ArrayList<>();
        // Empty text views are skipped so blank labels leave no entries. Buttons and edit texts
        // count too, since they are TextViews.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The walk is depth-first in child order, so the result follows layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
