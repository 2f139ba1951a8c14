/*
 * Robolectric tests that open NewsActivity against the TestServer backend, which setUp starts
 * before building a fresh activity for each test. The content arrives asynchronously, so every
 * check first waits through waitUntil and then reads views through the statically imported Screens
 * helpers (find, tabs, row, text, next). One test follows the image tab from its category tabs to
 * a list row and its detail screen. Another switches to the video tab and checks the player on the
 * detail screen. The third recreates the screen and destroys one before its requests finish.
 */
package com.zenmetix.truckalliance.module.news;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zenmetix.truckalliance.App;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.TestServer;
import com.zenmetix.truckalliance.module.news.activity.ImageNewsDetailActivity;
import com.zenmetix.truckalliance.module.news.activity.NewsActivity;
import com.zenmetix.truckalliance.module.news.activity.VideoNewsDetailActivity;
import com.zenmetix.truckalliance.module.news.fragment.ImageNewsFragment;
import com.zenmetix.truckalliance.module.news.fragment.ImageNewsListFragment;
import com.zenmetix.truckalliance.module.news.fragment.VideoNewsFragment;
import com.zenmetix.truckalliance.module.news.fragment.VideoNewsListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.stream.Collectors;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import okhttp3.Dispatcher;

import static com.zenmetix.truckalliance.TestSteps.waitUntil;
import static com.zenmetix.truckalliance.module.forum.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Image and video news through their own screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Built anew in setUp for each test; the video test switches this same instance to its second
     * tab.
     */
    private NewsActivity news;

    @Before
    public void setUp() {
        // Started before the activity is built, so the category and list requests the screen makes
        // find the server running.
        TestServer.start();
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached before any test reads them.
        news = Robolectric.buildActivity(NewsActivity.class).setup().get();
    }

    @Test
    public void imageNewsTabsListAndDetail() {
        ImageNewsFragment image = find(news, ImageNewsFragment.class);
        // Both category names joined by a space, in order, which holds only after the category
        // request has answered and the tabs are built.
        waitUntil(() -> tabs(image.getView()).equals("行业新闻 政策法规"));
        // Among the image screen's child fragments, picks the list for the newsType value 2, which
        // is the list the first tab shows.
        ImageNewsListFragment list = find(image.getChildFragmentManager(), ImageNewsListFragment.class, "newsType", 2);
        // Rows load separately from the tabs, so the test waits for the two items this category
        // holds on the server before reading any row.
        waitUntil(() -> list.getmData().size() == 2);
        View first = row(list.getRecyclerView(), 0);
        assertEquals("国六排放标准实施时间确定", text(first, R.id.tv_title));
        // Trimmed because only the words of the summary are compared, not any whitespace around
        // them.
        assertEquals("重型柴油车国六排放标准将分阶段实施。", text(first, R.id.tv_content).trim());
        assertEquals("2018-05-03", text(first, R.id.tv_time));

        // The click starts the detail screen, and next returns that started activity for the
        // checks below.
        first.performClick();
        ImageNewsDetailActivity detail = next(ImageNewsDetailActivity.class);
        assertEquals("国六排放标准实施时间确定", text(detail.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("2018-05-03", text(detail.getWindow().getDecorView(), R.id.tv_time));
        // contains rather than equals: the detail content only has to include the summary line
        // seen in the list.
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_content).contains("重型柴油车国六排放标准将分阶段实施。"));
    }

    @Test
    public void videoNewsListAndDetailWithThePlayerSetUp() {
        // This toolbar title is the video tab's switch.
        news.findViewById(R.id.toolbar_title2).performClick();
        VideoNewsFragment video = find(news, VideoNewsFragment.class);
        // Both conditions are awaited so the fragment swap has finished before the video screen's
        // tabs are read.
        waitUntil(() -> video.isVisible() && !find(news, ImageNewsFragment.class).isVisible());
        waitUntil(() -> tabs(video.getView()).equals("新车评测 驾驶技巧"));
        // Same lookup as the image test, but for the newsType value 11 under the video screen.
        VideoNewsListFragment list = find(video.getChildFragmentManager(), VideoNewsListFragment.class, "newsType", 11);
        waitUntil(() -> list.getmData().size() == 1);
        View first = row(list.getRecyclerView(), 0);
        assertEquals("重卡新车评测", text(first, R.id.tv_title));

        first.performClick();
        VideoNewsDetailActivity detail = next(VideoNewsDetailActivity.class);
        assertEquals("重卡新车评测", text(detail.getWindow().getDecorView(), R.id.tv_title));
        JZVideoPlayerStandard player = detail.findViewById(R.id.video_view);
        // The player's URL is the app's base URL joined with the file path the server gives for
        // this item.
        assertEquals(App.BASE_URL + "files/truck.mp4", player.getCurrentUrl());
        // Normal window and normal state show the player set up but neither fullscreen nor
        // started.
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_NORMAL, player.currentScreen);
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
    }

    @Test
    public void newsScreenRecreatedOrLeftBeforeItsTabsArrive() {
        // recreated (a rotation): one news list shows, and the tabs switch it
        ActivityController<NewsActivity> rotated = Robolectric.buildActivity(NewsActivity.class).setup();
        // recreate rebuilds the activity the way a configuration change does, restoring its
        // fragments from saved state.
        rotated.recreate();
        // shown joins the names of all visible fragments, so a duplicated restored fragment would
        // read "ImageNewsFragment ImageNewsFragment" and this wait would not pass.
        waitUntil(() -> shown(rotated.get()).equals("ImageNewsFragment"));
        rotated.get().findViewById(R.id.toolbar_title2).performClick();
        waitUntil(() -> shown(rotated.get()).equals("VideoNewsFragment"));

        // left at once: the categories arrive for detached fragments
        Dispatcher calls = App.OK_HTTP_BUILD.build().dispatcher();
        // Taken through its whole lifecycle at once, so its category requests are still running
        // when its fragments are gone.
        Robolectric.buildActivity(NewsActivity.class).create().start().resume().pause().stop().destroy();
        // Clients built from the same OkHttp builder share its Dispatcher, so a count of zero
        // means the destroyed screen's calls have returned.
        waitUntil(() -> calls.runningCallsCount() == 0);
        // Runs the callbacks those responses posted to the main thread; the test passes only if
        // none of them throws on a detached fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The news fragments on screen. */
    private static String shown(NewsActivity activity) {
        // The order of names follows the fragment manager's list; only visible fragments count, so
        // hidden tabs leave no name.
        return activity.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible)
                .map(f -> f.getClass().getSimpleName()).collect(Collectors.joining(" "));
    }
}
