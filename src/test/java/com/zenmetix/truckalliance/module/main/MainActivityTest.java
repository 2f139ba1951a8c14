/*
 * Robolectric tests for the main activity, with TestServer answering requests. They cover the
 * guide tiles, location permission and region switching, the login prompt, the region picker in
 * AddressActivity, text size changes and the update dialog. A test sets any stored region and
 * signs in when it needs to, then calls launch. launch builds MainActivity and waits until its
 * list has more than five rows and no OkHttp call is running. Later screens are built from the
 * intents an activity started, and fragments are found by their class name used as tag. The tall
 * screen qualifier lets more rows of a list be laid out as children.
 */
package com.zenmetix.truckalliance.module.main;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.zenmetix.truckalliance.App;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.TestServer;
import com.zenmetix.truckalliance.TestSteps;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.chat.fragment.ChatFragment;
import com.zenmetix.truckalliance.module.consult.activity.ConsultActivity;
import com.zenmetix.truckalliance.module.forum.activity.ForumActivity;
import com.zenmetix.truckalliance.module.login.activity.LoginActivity;
import com.zenmetix.truckalliance.module.main.activity.AddressActivity;
import com.zenmetix.truckalliance.module.main.activity.MainActivity;
import com.zenmetix.truckalliance.module.main.activity.UpdateDialogActivity;
import com.zenmetix.truckalliance.module.main.fragment.AddressFragment;
import com.zenmetix.truckalliance.module.main.fragment.ChatListFragment;
import com.zenmetix.truckalliance.module.news.activity.NewsActivity;
import com.zenmetix.truckalliance.module.personal_center.activity.PersonalCenterActivity;
import com.zenmetix.truckalliance.module.personal_center.fragment.MoreFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.WordSizeFragment;

import okhttp3.Dispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipFile;
import java.util.Arrays;
import java.util.List;

import static com.zenmetix.truckalliance.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, the region picker and the update dialog, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch. Tests that need a stored region or a signed-in user set it up before calling
     * launch.
     */
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestServer.start();
    }

    private void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.recycler_view);
        // A client built from the app's builder shares that builder's dispatcher, so the count
        // covers calls made through clients built from it.
        Dispatcher calls = App.OK_HTTP_BUILD.build().dispatcher();
        // Waiting for both conditions keeps later checks from racing a late answer or a row still
        // to come.
        TestSteps.waitUntil(() -> list.getChildCount() > 5 && calls.runningCallsCount() == 0);
        // The permission request, and nothing else: the silent update check offers only a
        // mandatory update, and the stand-in's new version is not one.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        // getNextStartedActivity removes each intent it returns, so null here means launch started
        // exactly one activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The personal center's 更多 screen, for a signed-in user. */
    private PersonalCenterActivity openMore() {
        TestSteps.signIn("13800000002");
        launch();
        main.findViewById(R.id.toolbar_right).performClick();
        PersonalCenterActivity center = next(main, PersonalCenterActivity.class);
        center.findViewById(R.id.include_more).performClick();
        // Waits until MoreFragment has been added before the center is returned.
        fragmentView(center, MoreFragment.class);
        return center;
    }

    /** Text sizes (sp) of a room row: name, number, owner, go in. */
    private static List<Float> sizes(View row) {
        List<Float> sizes = new ArrayList<>();
        for (int id : new int[]{R.id.tv_char_name, R.id.tv_chat_number, R.id.tv_chat_owner, R.id.tv_chat_go_in}) {
            TextView text = row.findViewById(id);
            // getTextSize is in pixels, and dividing by scaledDensity gives sp. For example, 28 px
            // at a scaledDensity of 2 reads as 14.
            sizes.add(text.getTextSize() / text.getResources().getDisplayMetrics().scaledDensity);
        }
        return sizes;
    }

    /** The shown texts of a list, without its load-more row. */
    private static List<String> rows(RecyclerView list, int count) {
        // texts(list) gives every shown text in order. Only the first count entries are kept, and
        // subList throws if count exceeds how many there are.
        return texts(list).subList(0, count);
    }

    private static void storeRegion(String city, String district) {
        // Stored before launch, the region is what the main screen shows in its toolbar and first
        // row.
        SPUtils.getInstance("location").put("city", city);
        SPUtils.getInstance("location").put("district", district);
    }

    /** The activity the last one started, built and shown. */
    private static <T extends BaseActivity> T next(BaseActivity from, Class<T> type) {
        // Reads the start queue of the given activity, so starts made by another activity are not
        // returned here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View fragmentView(BaseActivity activity, Class<? extends Fragment> type) {
        // If several fragments share the tag, the manager returns the most recently added one,
        // which the picker test relies on.
        TestSteps.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(type.getName()) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
    }

    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        // Reads the message view of the most recent dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theGuideOpensForumNewsAndConsult() {
        launch();
        // Each tile starts its own screen. next consumes that start, so each tile's check sees
        // only its own start.
        main.findViewById(R.id.fl_main_forum).performClick();
        next(main, ForumActivity.class);
        main.findViewById(R.id.fl_news).performClick();
        next(main, NewsActivity.class);
        main.findViewById(R.id.fl_consult).performClick();
        next(main, ConsultActivity.class);
    }

    @Test
    public void aLocationFixOffersToSwitchRegionAndConfirmingStoresItAndReloads() throws Exception {
        // Started without location permissions: the app asks for them, and the user grants.
        storeRegion("杭州市", "西湖区");
        launch();
        assertEquals("西湖区", ((TextView) main.findViewById(R.id.toolbar_left_textview)).getText().toString());
        assertTrue(texts(list.getChildAt(0)).contains("杭州市西湖区"));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The permissions are granted on the application shadow first, so that the app's own
        // permission checks pass.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);

        // AMap asks its server for the address, which cannot be reached here: after its timeout
        // the fix comes with an empty city and district, which differ from the stored region.
        TestSteps.gpsFix(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("获取到当前位置为\n是否切换？", dialogMessage());

        // Confirming the switch stores the located empty city and district in place of the stored
        // region and reloads the list.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", SPUtils.getInstance("location").getString("city"));
        assertEquals("", SPUtils.getInstance("location").getString("district"));
        TestSteps.waitUntil(() -> !texts(list.getChildAt(0)).contains("本地聊天室"));
        // With an empty region, the toolbar's left area shows no text at all.
        assertEquals(0, texts(main.findViewById(R.id.toolbar_left)).size());
    }

    @Test
    public void deniedLocationPermissionsShowTheTipAndLocateNothing() {
        launch();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        // Every permission is marked denied, unlike the zero-filled array in the grant test.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals("我们需要获取您的当前地址", ShadowToast.getTextOfLatestToast());
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // No GPS location request was registered, so the app did not start locating.
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void aLoggedOutUserIsAskedToLogInAndALoggedInOneGetsThePersonalCenter() {
        storeRegion("杭州市", "西湖区");
        launch();
        main.findViewById(R.id.toolbar_right).performClick();
        assertEquals("您还没有登录，请先登录", dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the prompt starts the login screen.
        next(main, LoginActivity.class);
        // The local room's "go in" asks the same.
        list.getChildAt(0).findViewById(R.id.tv_chat_go_in).performClick();
        assertEquals("您还没有登录，请先登录", dialogMessage());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Cancelling starts nothing and leaves no dialog on screen; the filter counts only dialogs
        // still showing.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        TestSteps.signIn("13800000002");
        main.findViewById(R.id.toolbar_right).performClick();
        // Without a relaunch the same button now opens the personal center, so the login state is
        // read when the button is clicked.
        next(main, PersonalCenterActivity.class);
    }

    @Test
    public void theRegionPickerGoesFromProvincesToACitysRoomsAndGoInEntersOne() {
        TestSteps.signIn("13800000002");
        launch();
        main.findViewById(R.id.toolbar_left).performClick();
        AddressActivity picker = next(main, AddressActivity.class);
        RecyclerView provinces = fragmentView(picker, AddressFragment.class).findViewById(R.id.recycler_view);
        TestSteps.waitUntil(() -> provinces.getChildCount() > 2);
        assertEquals(Arrays.asList("当前定位：", "未获取到定位信息", "省", "浙江省", "上海市"), rows(provinces, 5));

        // Clicking child 1 pushes a second AddressFragment holding that province's cities, which
        // the fragment count above one shows.
        provinces.getChildAt(1).performClick();
        TestSteps.waitUntil(() -> picker.getSupportFragmentManager().getFragments().size() > 1);
        RecyclerView cityList = fragmentView(picker, AddressFragment.class).findViewById(R.id.recycler_view); // the newest
        TestSteps.waitUntil(() -> cityList.getChildCount() > 2);
        assertEquals(Arrays.asList("浙江省", "杭州市", "宁波市"), rows(cityList, 3));

        cityList.getChildAt(1).performClick();
        // The rooms of the picked city come from TestServer. Each room gives its name, member
        // count and owner, and each row has a go-in text.
        RecyclerView rooms = fragmentView(picker, ChatListFragment.class).findViewById(R.id.recycler_view);
        TestSteps.waitUntil(() -> rooms.getChildCount() > 2);
        assertEquals(Arrays.asList("浙江省杭州市", "进入", "杭州市西湖区", "128人", "老王", "进入", "杭州市滨江区", "86人", "小李"),
                rows(rooms, 9));

        // Child 1 is the first room row. Go in opens the chat, titled with the room's name and its
        // member count in parentheses.
        rooms.getChildAt(1).findViewById(R.id.tv_chat_go_in).performClick();
        View chat = fragmentView(picker, ChatFragment.class);
        assertEquals("杭州市西湖区(128)", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void aWordSizeChangeResizesTheMainListsTexts() {
        storeRegion("杭州市", "西湖区");
        PersonalCenterActivity center = openMore();
        // Before the change, the three texts are 14 sp and go-in is 16 sp, measured on row 1.
        assertEquals(Arrays.asList(14f, 14f, 14f, 16f), sizes(list.getChildAt(1)));
        fragmentView(center, MoreFragment.class).findViewById(R.id.rl_word_size).performClick();
        View wordSize = fragmentView(center, WordSizeFragment.class);
        wordSize.findViewById(R.id.rb_big).performClick();
        wordSize.findViewById(R.id.toolbar_right).performClick();
        // The idle lets the size change reach the main list, which stays alive behind the center,
        // before sizes are read again.
        shadowOf(Looper.getMainLooper()).idle();

        // Every text grows by 4 sp, on the local room at child 0 and on each other row.
        assertEquals(Arrays.asList(18f, 18f, 18f, 20f), sizes(list.getChildAt(0))); // the local room
        for (int i = 1; i < list.getChildCount(); i++) {
            assertEquals(Arrays.asList(18f, 18f, 18f, 20f), sizes(list.getChildAt(i)));
        }
    }

    @Test
    public void theUpdateCheckOffersTheNewVersionAndItsDialogDownloadsAndInstallsTheApk() throws Exception {
        PersonalCenterActivity center = openMore();
        fragmentView(center, MoreFragment.class).findViewById(R.id.rl_update).performClick();
        // A one-element array lets the lambda store the intent it polls, since a lambda can only
        // read effectively final locals.
        Intent[] offer = new Intent[1];
        TestSteps.waitUntil(() -> (offer[0] = shadowOf(app).getNextStartedActivity()) != null);
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, offer[0]).setup().get();
        assertEquals(Arrays.asList("发现新版本", "1. 修复已知问题\n2. 优化聊天体验", "以后再说", "立即更新"),
                texts(dialog.findViewById(android.R.id.content)));

        dialog.findViewById(R.id.btn_update).performClick();
        Intent[] install = new Intent[1];
        TestSteps.waitUntil(() -> (install[0] = shadowOf(dialog).getNextStartedActivity()) != null);
        // The install intent views the downloaded APK through a content URI and lets the installer
        // read it.
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://com.zenmetix.truckalliance.updateprovider/apk/truckalliance.apk", install[0].getData().toString());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(dialog.getCacheDir(), "apk/truckalliance.apk");
        // Opening the file as a zip and finding the manifest entry shows the whole archive was
        // written.
        try (ZipFile zip = new ZipFile(apk)) { // the stand-in's APK, whole
            assertTrue(zip.getEntry("META-INF/MANIFEST.MF") != null);
        }
        // After the download, the same button's text changes.
        assertEquals("立即安装", ((TextView) dialog.findViewById(R.id.btn_update)).getText().toString());
    }

    @Test
    public void aMandatoryUpdateCannotBePutOffAndAFailedDownloadCanBeRetried() {
        // The URL lies under App.BASE_URL but names a file the test server has none of, so the
        // download fails.
        UpdateDialogActivity.start(app, "必须更新", 1, App.BASE_URL + "download/missing.apk");
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // With no cancel button and back ignored, the dialog cannot be put off.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());

        View update = dialog.findViewById(R.id.btn_update);
        update.performClick();
        // The button is disabled while downloading and enabled again once the download fails,
        // which allows a retry.
        assertFalse(update.isEnabled());
        TestSteps.waitUntil(update::isEnabled);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_bar).getVisibility());
        // A failed download starts no install.
        assertNull(shadowOf(dialog).getNextStartedActivity());
    }
}
