package com.zenmetix.truckalliance.module.consult;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenmetix.truckalliance.App;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.TestServer;
import com.zenmetix.truckalliance.TestSteps;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.consult.activity.BaiduSearchActivity;
import com.zenmetix.truckalliance.module.consult.activity.ConsultActivity;
import com.zenmetix.truckalliance.module.consult.fragment.BaiduSearchListFragment;
import com.zenmetix.truckalliance.module.consult.fragment.ConsultListFragment;
import com.zenmetix.truckalliance.module.consult.fragment.ConsultNearFragment;
import com.zenmetix.truckalliance.module.forum.ForumTest;
import com.zenmetix.truckalliance.module.forum.activity.ForumDetailActivity;
import com.zenmetix.truckalliance.module.forum.fragment.PostFragment;
import com.zenmetix.truckalliance.module.web.activity.WebActivity;
import com.zenmetix.truckalliance.uitls.common.location.LocationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;


import static com.zenmetix.truckalliance.TestSteps.waitUntil;
import static com.zenmetix.truckalliance.module.forum.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consults, the nearby grid, the place search and navigation, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest {

    @Before
    public void setUp() {
        TestServer.start();
        // one location client per process: none of an earlier test's application is kept
        LocationUtils.getInstance().destroy();
    }

    @After
    public void tearDown() {
        LocationUtils.getInstance().destroy();
    }

    /** The consult screen once its tabs are there; its first tab (买车) loaded. */
    private static ConsultListFragment consult() {
        ConsultActivity activity = Robolectric.buildActivity(ConsultActivity.class).setup().get();
        waitUntil(() -> tabs(activity.getWindow().getDecorView()).equals("买车 保险 贷款 维修 附近"));
        ConsultListFragment buy = find(activity.getSupportFragmentManager(), ConsultListFragment.class, "type", 23);
        waitUntil(() -> buy.getmData().size() > 0);
        return buy;
    }

    /** Switches to the 附近 tab and waits for its grid. */
    private static ConsultNearFragment nearby(FragmentActivity activity) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(4);
        waitUntil(() -> find(activity, ConsultNearFragment.class) != null
                && find(activity, ConsultNearFragment.class).getmData().size() == 5);
        return find(activity, ConsultNearFragment.class);
    }

    @Test
    public void consultTabsWithAListTabAndTheNearbyGrid() {
        ConsultListFragment buy = consult();
        FragmentActivity activity = buy.getActivity();
        int at = indexOf(buy.getmData(), "title", "这款重卡值得买吗");
        assertEquals("开了两年，说说感受。", text(row(buy.getRecyclerView(), at), R.id.tv_content));
        assertTrue(indexOf(buy.getmData(), "title", "二手车过户要注意什么") >= 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_post).getVisibility());

        ConsultNearFragment near = nearby(activity);
        assertEquals("宾馆", text(row(near.getRecyclerView(), 0), R.id.tv_title));
        assertEquals("加油站", text(row(near.getRecyclerView(), 4), R.id.tv_title));
        // an item without an image shows the launcher icon
        View parking = row(near.getRecyclerView(), indexOf(near.getmData(), "title", "停车场"));
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) parking.findViewById(R.id.image_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.image_post).getVisibility());
    }

    @Test
    public void consultPostFetchesTheUserFirstAndLandsInItsTypesTab() {
        // logged in, but the user's details are not loaded yet
        JSONObject login = TestServer.call("loginInterface/v1/login", JSON.parseObject(
                "{phone:'13800000001',password:'" + TestSteps.md5(TestSteps.PASSWORD) + "'}")).getJSONObject("data");
        LoginModel.getInstance().loginIn(login.getString("token"), login.getJSONObject("user").getLongValue("iD"));
        ConsultListFragment buy = consult();
        FragmentActivity activity = buy.getActivity();
        // a row opened before the post, which reloads the list
        row(buy.getRecyclerView(), 0).findViewById(R.id.fl_click).performClick();
        next(ForumDetailActivity.class);
        activity.findViewById(R.id.image_post).performClick();
        waitUntil(() -> find(activity, PostFragment.class) != null);
        View editor = find(activity, PostFragment.class).getView();
        assertEquals("买车", text(editor, R.id.toolbar_title));
        ((EditText) editor.findViewById(R.id.ed_title)).setText("新车落地价多少合适");
        ((EditText) editor.findViewById(R.id.ed_content)).setText("想买一台六轴牵引车。");
        editor.findViewById(R.id.toolbar_right).performClick();
        // back on the tab, which shows the new consult
        waitUntil(() -> buy.isVisible() && indexOf(buy.getmData(), "title", "新车落地价多少合适") >= 0);
        assertEquals("想买一台六轴牵引车。", text(row(buy.getRecyclerView(), indexOf(buy.getmData(), "title", "新车落地价多少合适")), R.id.tv_content));

        // a like on the 保险 tab's post leaves the 买车 tab's rows alone
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitUntil(() -> find(activity.getSupportFragmentManager(), ConsultListFragment.class, "type", 24) != null
                && find(activity.getSupportFragmentManager(), ConsultListFragment.class, "type", 24).getmData().size() > 0);
        ConsultListFragment insurance = find(activity.getSupportFragmentManager(), ConsultListFragment.class, "type", 24);
        row(insurance.getRecyclerView(), 0).findViewById(R.id.fl_click).performClick();
        View bar = ForumTest.bar(next(ForumDetailActivity.class));
        bar.findViewById(R.id.tv_like).performClick();
        waitUntil(() -> text(bar, R.id.tv_like).equals("已点赞"));
        TestServer.call("forumInterface/v1/submitDislike", "{\"userID\":1,\"forumID\":113}");
        assertEquals("新车落地价多少合适", text(row(buy.getRecyclerView(), 0), R.id.tv_title));
    }

    @Test
    public void nearbyItemLocatesAndListsThePlacesAround() throws Exception {
        FragmentActivity activity = consult().getActivity();
        ConsultNearFragment near = nearby(activity);
        // permissions denied: the tip, and no loading dialog left over the screen
        row(near.getRecyclerView(), indexOf(near.getmData(), "title", "加油站")).performClick();
        waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("我们需要获取您的当前地址", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        shadowOf(App.getContext()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(near.getRecyclerView(), indexOf(near.getmData(), "title", "加油站")).performClick();

        // AMap's address server cannot be reached here; its threads take real time
        TestSteps.gpsFix(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent search = shadowOf(activity).peekNextStartedActivity();
        assertEquals("加油站", search.getStringExtra("name"));
        assertEquals("加油站", search.getStringExtra("query"));
        String[] at = search.getStringExtra("location").split(",");
        assertEquals(30.2741, Double.parseDouble(at[0]), 0.01);
        assertEquals(120.1300, Double.parseDouble(at[1]), 0.01);

        assertTrue(!ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        BaiduSearchActivity places = next(BaiduSearchActivity.class);
        assertEquals("加油站", text(places.getWindow().getDecorView(), R.id.toolbar_title));
        BaiduSearchListFragment list = find(places, BaiduSearchListFragment.class);
        waitUntil(() -> list.getmData().size() == 2);
        assertEquals("中国石化文三路加油站", text(row(list.getRecyclerView(), 0), R.id.tv_title));
        assertEquals("杭州市西湖区天目山路398号", text(row(list.getRecyclerView(), 1), R.id.tv_address));
    }

    @Test
    public void placeOpensTheWebRouteOrAMapAppsNavigation() {
        BaiduSearchActivity.start(App.getContext(), "加油站", "加油站", "30.2741,120.13");
        BaiduSearchActivity activity = next(BaiduSearchActivity.class);
        BaiduSearchListFragment list = find(activity, BaiduSearchListFragment.class);
        waitUntil(() -> list.getmData().size() == 2);

        JSONObject place = JSON.parseObject(list.getmData().get(0));
        String name = place.getString("name"), lat = place.getJSONObject("location").getString("lat"),
                lng = place.getJSONObject("location").getString("lng");
        row(list.getRecyclerView(), 0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith("http://api.map.baidu.com/direction"
                + "?origin=30.2741,120.13&destination=" + lat + "," + lng + "&mode=driving&region=杭州市&output=html"));

        // with a map app installed, the place opens its navigation; Baidu's app comes before AMap's
        String[][] apps = {{"com.autonavi.minimap", "androidamap://route/plan/?dlat=" + lat + "&dlon=" + lng + "&dname=" + Uri.encode(name)},
                {"com.baidu.BaiduMap", "baidumap://map/direction?destination=name:" + Uri.encode(name) + "|latlng:" + lat + "," + lng}};
        for (String[] app : apps) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = app[0];
            shadowOf(App.getContext().getPackageManager()).installPackage(installed);
            row(list.getRecyclerView(), 0).performClick();
            Intent navigation = shadowOf(activity).getNextStartedActivity();
            assertTrue(navigation.getDataString(), navigation.getDataString().startsWith(app[1]));
        }
    }
}
