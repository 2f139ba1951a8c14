/*
 * Shared steps for Robolectric tests of the personal center, kept as an abstract base that test
 * classes extend. Before each test the test server is started. launch builds an activity, records
 * its controller and points the activity field at it, and every later helper reads the screen
 * through that field. The screen on top is the last visible fragment of the activity's support
 * fragment manager, and view, text and click walk down from its root view by a chain of ids.
 * Dialogs and toasts are read from Robolectric's shadows, and picture requests are answered by
 * writing a generated image and delivering an OK result.
 */
package com.zenmetix.truckalliance.module.personal_center;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chat.EMServer;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.TestServer;
import com.zenmetix.truckalliance.TestSteps;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.personal_center.activity.PersonalCenterActivity;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static com.zenmetix.truckalliance.TestSteps.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the personal center's tests: its screens are pushed into one activity's R.id.fragment. */
public abstract class PersonalScreens {
    /**
     * The activity the helpers read from, set by launch and by recreate; after several launches it
     * is the latest one.
     */
    protected BaseActivity activity;
    /**
     * Every controller launched in this test, in launch order; closeScreens takes each one down
     * and recreate reuses the last entry.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() {
        TestServer.start();
    }

    /** The screens leave EventBus and cancel their requests; the IM service is as seeded again. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            // Activities are taken down in the order they were launched, each through pause, stop
            // and destroy.
            controller.pause().stop().destroy();
        }
        EMServer.reset();
        IMUtils.isLogin = false;
    }

    protected void launch(Class<? extends BaseActivity> screen, Intent intent) {
        // setup runs create, start, post-create, resume and visible in one call, so the activity
        // is on screen when launch returns.
        ActivityController<? extends BaseActivity> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        activity = controller.get();
    }

    /** The activity launched last, recreated as on a configuration change. */
    protected void recreate() {
        // With nothing launched the list is empty and this throws an index error.
        ActivityController<?> controller = started.get(started.size() - 1);
        controller.recreate();
        // recreate gives the controller a new activity instance, so the field must be read again;
        // the cast is needed because the controller's type is a wildcard.
        activity = (BaseActivity) controller.get();
        waitUntil(() -> true);
    }

    protected void openCenter(String phone) {
        TestSteps.signIn(phone);
        launchCenter();
    }

    protected void launchCenter() {
        launch(PersonalCenterActivity.class, null);
        // The header name is filled only once the user's data is shown, so a non-empty name is the
        // sign that the center has loaded.
        waitUntil(() -> text(R.id.include_head_root, R.id.tv_name).length() > 0);
    }

    /** A newly registered user, signed in, with the center open; returns the phone. */
    protected String openCenterAsNewUser() {
        // Always eleven digits: nextInt gives 0 to 99999999, padded to eight, so for example 4521
        // gives 13700004521.
        String phone = "137" + String.format("%08d", new Random().nextInt(100000000));
        // The password goes to the server as its TestSteps.md5 hash, not as typed.
        TestServer.call("loginInterface/v1/register",
                "{\"phone\":\"" + phone + "\",\"password\":\"" + TestSteps.md5(TestSteps.PASSWORD) + "\"}");
        openCenter(phone);
        return phone;
    }

    /** The screen on top: the last visible fragment. */
    protected Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Walks from the end of the list, so a visible fragment later in the list wins over an
        // earlier one; fragments that are not visible are skipped, and null comes back when none
        // is.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    protected <T extends Fragment> T open(Class<T> screen) {
        // The wait comes first because a screen opened by a click may not be on top yet; the cast
        // then reads top() again.
        waitUntil(() -> screen.isInstance(top()));
        return screen.cast(top());
    }

    /** BaseFragment.startFragment ignores a second start from the same screen within 500 ms. */
    protected static void pause() throws InterruptedException {
        // 550 ms clears the 500 ms window with 50 ms to spare.
        Thread.sleep(550);
    }

    protected View view(int... ids) {
        // Each id is looked up inside the view found for the previous one, so
        // view(R.id.include_id, R.id.tv_warring) finds tv_warring within include_id; with no ids
        // the root view comes back, and an id that is not found gives null, so the next lookup
        // throws.
        View view = top().getView();
        for (int id : ids) {
            view = view.findViewById(id);
        }
        return view;
    }

    protected String text(int... ids) {
        return ((TextView) view(ids)).getText().toString();
    }

    /**
     * Reads a text inside a given row, such as one from row(), instead of walking down from the
     * top screen.
     */
    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected void click(int... ids) {
        view(ids).performClick();
        // The condition is always true, so waitUntil returns at its first check and no screen
        // change is awaited; callers that need one wait for it with open, awaitToast or their own
        // waitUntil.
        waitUntil(() -> true);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected void clickTitleRight() {
        click(R.id.toolbar_right);
    }

    /** The row of the list in this view that shows the text (scrolled to), or null. */
    protected static View row(View list, String text) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Each adapter position is scrolled to in turn because RecyclerView binds holders only for
        // positions laid out on screen, and findViewHolderForAdapterPosition gives null for the
        // rest.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            waitUntil(() -> true);
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            // A row matches when any shown TextView in it has exactly this text; hidden views and
            // partial matches do not count, and the first matching position is returned.
            if (holder != null && find(holder.itemView, v -> v instanceof TextView && v.isShown()
                    && ((TextView) v).getText().toString().equals(text)) != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static View find(View view, Predicate<View> which) {
        if (which.test(view)) {
            return view;
        }
        // Depth-first: the view is tested before its children, which are searched in child order,
        // so the first match in layout order wins; a view that is not a ViewGroup ends the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), which);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The dialog showing now, or null. */
    protected static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a support AlertDialog that is still showing counts; a dismissed one, or a dialog of
        // another class, gives null even when it is the latest.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    protected static String message(AlertDialog dialog) {
        // Throws if the dialog has no android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Types into the dialog's field (unless null) and presses the given button. */
    protected static void answerDialog(String input, int button) {
        // With no support AlertDialog showing this is null, and the lines below throw.
        AlertDialog dialog = dialog();
        if (input != null) {
            ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(input);
        }
        dialog.getButton(button).performClick();
        waitUntil(() -> true);
    }

    protected static void answerDialog(String input) {
        answerDialog(input, DialogInterface.BUTTON_POSITIVE);
    }

    protected static void awaitToast(String text) {
        // Only the latest toast is compared, so this returns at once when that toast already shows
        // the text, even if an earlier step showed it.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A photo-sized picture of noise, well above Luban's 100 KB threshold. */
    protected static File picture() throws IOException {
        // 600 x 600 pixels of random colour: noise hardly compresses, so the PNG stays close to
        // the 1,080,000 bytes of raw RGB data.
        BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        // The fixed seed gives the same picture on every call and every run.
        Random random = new Random(1);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        // Always the same name in the cache directory, so each call overwrites the previous file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Answers the camera, gallery or crop request started last, as that app would. */
    protected void answerPicture(Uri picked) throws IOException {
        // Takes the next pending request off Robolectric's queue, so each request is answered
        // once; with none pending, request is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A request with EXTRA_OUTPUT gets the generated picture written to that path, replacing
        // any file there; one without it is answered only by the Uri in the result data.
        if (output != null) {
            Files.copy(picture().toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Delivers RESULT_OK with picked as the data Uri, which may be null; the waiting request
        // is matched by its intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil(() -> true);
    }

    protected static void grantPictures() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
