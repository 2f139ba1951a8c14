/*
 * Robolectric tests drive the forum's screens against a backend that setUp starts before each
 * test: the hot and new list tabs, post detail, comment threads, the post editor and the login and
 * certification prompts. Each test launches activities, taps views, waits with waitUntil for the
 * asynchronous loads, then compares what the fragments hold and show with what the backend's
 * tables and calls return. TestSteps.signIn before an activity starts decides between signed-in
 * and visitor behaviour. The static helpers at the end work out expected values straight from the
 * backend (rows, rowOf, reads), reach into screens (bar, shown, lists), add editor pictures by
 * answering the camera or gallery request (addPicture, picked) and fill comment dialogs (send).
 */
package com.zenmetix.truckalliance.module.forum;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritevel.retrofitutils.HttpCreator;
import com.zenmetix.truckalliance.App;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.TestServer;
import com.zenmetix.truckalliance.TestSteps;
import com.zenmetix.truckalliance.module.forum.activity.ForumActivity;
import com.zenmetix.truckalliance.module.forum.activity.ForumCommentDetailActivity;
import com.zenmetix.truckalliance.module.forum.activity.ForumDetailActivity;
import com.zenmetix.truckalliance.module.forum.fragment.ForumCommentDetailChildFragment;
import com.zenmetix.truckalliance.module.forum.fragment.ForumCommentDetailFragment;
import com.zenmetix.truckalliance.module.forum.fragment.ForumDetailChildFragment;
import com.zenmetix.truckalliance.module.forum.fragment.ForumDetailFragment;
import com.zenmetix.truckalliance.module.forum.fragment.ForumListFragment;
import com.zenmetix.truckalliance.module.forum.fragment.PostFragment;
import com.zenmetix.truckalliance.module.login.activity.LoginActivity;
import com.zenmetix.truckalliance.module.personal_center.fragment.MessageCertificationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.List;

import backend.BackendServer;

import static com.zenmetix.truckalliance.TestSteps.waitUntil;
import static com.zenmetix.truckalliance.module.forum.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum through its own screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @Before
    public void setUp() {
        // Starts the backend through TestServer; the tests then read its tables and call its
        // endpoints to work out what the screens should show.
        TestServer.start();
    }

    static ForumListFragment tab(ForumActivity forum, int position) {
        // Picks the list fragment by its "position" value; per the rows helper, position 0 is the
        // hot list and 1 the new list.
        return find(forum.getSupportFragmentManager(), ForumListFragment.class, "position", position);
    }

    @Test
    public void hotAndNewTabsPageAndShowEmptyAndErrorViews() throws Exception {
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class).setup().get();
        ForumListFragment hot = tab(activity, 0), fresh = tab(activity, 1);
        // A first page holds 20 rows, so both tabs must have finished their first load before any
        // row is read.
        waitUntil(() -> hot.getmData().size() == 20 && fresh.getmData().size() == 20);
        // One call with pageSize 1000 returns every post in the new order, so this is the full
        // count the list should reach after paging.
        int posts = rows(1).size();
        String hotFirst = rows(0).getJSONObject(0).getString("title"), newFirst = rows(1).getJSONObject(0).getString("title");
        // each tab shows the backend's order: hot (most liked and commented) or new
        assertTrue(!hotFirst.equals(newFirst));
        assertEquals(hotFirst, text(row(hot.getRecyclerView(), 0), R.id.tv_title));
        assertEquals(newFirst, text(row(fresh.getRecyclerView(), 0), R.id.tv_title));
        // the end of the list asks for page 2, then for page 3, which is the end
        row(fresh.getRecyclerView(), 20);
        waitUntil(() -> fresh.getmData().size() == posts);
        // The footer sits one row past the last post, at index posts, once no further page is
        // left.
        waitUntil(() -> "没有更多数据了".equals(((TextView) row(fresh.getRecyclerView(), posts)).getText().toString()));

        // a forum with no posts shows the empty view; tapping it reloads, and a failed load shows the error view
        int port;
        // Binding port 0 lets the system choose a free port; the socket closes at the end of the
        // try block so the second server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BackendServer empty = BackendServer.start(port);
        // Deletes every post on the second server, copying each row's iD into forumID, the field
        // the delete call receives.
        for (Object post : JSON.parseArray(empty.table("posts"))) {
            ((JSONObject) post).put("forumID", ((JSONObject) post).get("iD"));
            empty.call("forumInterface/v1/deleteForum", ((JSONObject) post).toJSONString());
        }
        // Points the app's HTTP client at the emptied server, so the refresh below gets no posts
        // and the list shows its empty view.
        HttpCreator.init("http://127.0.0.1:" + port + "/service/", App.OK_HTTP_BUILD.build());
        fresh.onRefresh();
        waitUntil(() -> "暂无数据，点击刷新".equals(shown(fresh).getText().toString()));
        // Nothing is expected to answer on port 1, so the reload started by tapping the empty view
        // fails and the error view takes its place.
        HttpCreator.init("http://127.0.0.1:1/service/", App.OK_HTTP_BUILD.build());
        shown(fresh).performClick();
        waitUntil(() -> "加载失败，点击重试".equals(shown(fresh).getText().toString()));
        // Points the client back at App.BASE_URL, so the retry below and later tests reach the
        // usual backend; the retry must again fill a first page of 20.
        HttpCreator.init(App.BASE_URL, App.OK_HTTP_BUILD.build());
        shown(fresh).performClick();
        waitUntil(() -> fresh.getmData().size() == 20);
    }

    @Test
    public void postDetailCountsTheViewLikesUnlikesAndComments() {
        TestSteps.signIn("13800000001");
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        ForumListFragment fresh = tab(forum, 1);
        waitUntil(() -> fresh.getmData().size() > 0);
        JSONObject post = JSON.parseObject(fresh.getmData().get(0));
        // The read count is taken before the post opens, so opening it must raise the backend's
        // count by exactly one.
        int reads = reads(post.getLongValue("iD"));
        int likes = post.getIntValue("like"), comments = post.getIntValue("commentCount");
        // fl_click is the tappable area of the list row; tapping it on the newest post starts the
        // detail screen that next picks up.
        row(fresh.getRecyclerView(), 0).findViewById(R.id.fl_click).performClick();
        ForumDetailActivity detail = next(ForumDetailActivity.class);
        waitUntil(() -> reads(post.getLongValue("iD")) == reads + 1);
        ForumDetailChildFragment child = find(detail, ForumDetailChildFragment.class);
        // The bar is looked up once; its like and comment views are tapped and read throughout the
        // test.
        View bar = bar(detail);
        assertEquals(post.getString("title"), text(row(child.getRecyclerView(), 0), R.id.tv_title));

        // like, comment, unlike: the button, the counts on the post and the post's row in the list follow
        bar.findViewById(R.id.tv_like).performClick();
        waitUntil(() -> text(bar, R.id.tv_like).equals("已点赞"));
        // Both row 0s must show likes + 1 while comments stay unchanged; with one like, for
        // example, 5 likes and 3 comments become "6/3".
        assertCounts(child, fresh, likes + 1, comments);
        bar.findViewById(R.id.tv_comment).performClick();
        send("路过，顶一下");
        // A new comment goes to the head of the post's data, and it shows in row 1 because row 0
        // of the detail list is the post itself.
        waitUntil(() -> child.getmData().size() > 0 && child.getmData().get(0).contains("路过，顶一下"));
        assertEquals("路过，顶一下", text(row(child.getRecyclerView(), 1), R.id.tv_content));
        assertCounts(child, fresh, likes + 1, comments + 1);
        bar.findViewById(R.id.tv_like).performClick();
        waitUntil(() -> text(bar, R.id.tv_like).equals("点赞"));
        assertCounts(child, fresh, likes, comments + 1);
    }

    @Test
    public void aTabTakesBackOnlyItsOwnPost() {
        TestSteps.signIn("13800000003");
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        ForumListFragment hot = tab(forum, 0), fresh = tab(forum, 1);
        waitUntil(() -> hot.getmData().size() > 0 && fresh.getmData().size() > 0);
        // The newest post's id is kept so it can be checked after a post further down the hot list
        // is liked and the backend state changes.
        long newest = JSON.parseObject(fresh.getmData().get(0)).getLongValue("iD");
        row(fresh.getRecyclerView(), 0).findViewById(R.id.fl_click).performClick();
        next(ForumDetailActivity.class);
        // Post 102 is found by id in the hot tab, whatever its position there, and its row is
        // opened after the first detail screen.
        int at = indexOf(hot.getmData(), "iD", "102");
        row(hot.getRecyclerView(), at).findViewById(R.id.fl_click).performClick();
        View bar = bar(next(ForumDetailActivity.class));
        bar.findViewById(R.id.tv_like).performClick();
        waitUntil(() -> text(bar, R.id.tv_like).equals("已点赞"));
        // Removes the like on the backend directly, outside the UI; the lists keep what the tap
        // gave them: hot still marks post 102 liked and the new list's first post keeps its id.
        TestServer.call("forumInterface/v1/submitDislike", "{\"userID\":3,\"forumID\":102}");
        assertEquals(newest, JSON.parseObject(fresh.getmData().get(0)).getLongValue("iD"));
        assertEquals(1, JSON.parseObject(hot.getmData().get(at)).getIntValue("isLike"));
    }

    /** The post's bottom bar (comment, like). */
    public static View bar(ForumDetailActivity detail) {
        // Relies on the detail fragment's layout: the bottom bar is the third child of its root
        // view.
        return ((ViewGroup) find(detail, ForumDetailFragment.class).getView()).getChildAt(2);
    }

    private static void assertCounts(ForumDetailChildFragment post, ForumListFragment list, int likes, int comments) {
        // Row 0 of the detail list is the post's header and row 0 of the list is the opened post,
        // so both must agree on the counts.
        for (View shown : new View[]{row(post.getRecyclerView(), 0), row(list.getRecyclerView(), 0)}) {
            // Joining likes and comments as "likes/comments" lets a single assertion report both
            // values when either is wrong.
            assertEquals(likes + "/" + comments, text(shown, R.id.tv_like) + "/" + text(shown, R.id.tv_comment));
        }
    }

    @Test
    public void commentDetailShowsRepliesAndTakesAReply() {
        TestSteps.signIn("13800000002");
        // Opens the detail screen with post 101's row as the new list gives it, the same JSON a
        // tap on that row would pass.
        ForumDetailActivity.start(App.getContext(), rowOf(101));
        ForumDetailActivity detail = next(ForumDetailActivity.class);
        ForumDetailChildFragment post = find(detail, ForumDetailChildFragment.class);
        waitUntil(() -> post.getmData().size() >= 2);
        // The comment is found in the fragment's data by content; on screen it sits one row lower,
        // at + 1, below the post header.
        int at = indexOf(post.getmData(), "content", "最远跑到过乌鲁木齐。");
        int replies = JSON.parseObject(post.getmData().get(at)).getIntValue("childCommentCount");
        View comment = row(post.getRecyclerView(), at + 1);
        // The row's reply label is the count from the data followed by the label's suffix.
        assertEquals(replies + "条回复", text(comment, R.id.tv_many_reply));
        comment.findViewById(R.id.tv_many_reply).performClick();

        ForumCommentDetailActivity thread = next(ForumCommentDetailActivity.class);
        ForumCommentDetailChildFragment child = find(thread, ForumCommentDetailChildFragment.class);
        // The thread's data holds only the replies; row 0 on screen is the comment itself, which
        // the next assertion reads.
        waitUntil(() -> child.getmData().size() == replies);
        assertEquals("最远跑到过乌鲁木齐。", text(row(child.getRecyclerView(), 0), R.id.tv_content));
        assertTrue(indexOf(child.getmData(), "content", "厉害，注意休息。") >= 0);
        thread.findViewById(R.id.tv_comment).performClick();
        send("谢谢关心");
        waitUntil(() -> child.getmData().size() == replies + 1);
        // The new reply is first among the replies, so it shows in row 1 below the comment.
        assertEquals("谢谢关心", text(row(child.getRecyclerView(), 1), R.id.tv_content));
        assertEquals("小李", text(row(child.getRecyclerView(), 1), R.id.tv_name));
        // the comment's row on the post counts the reply
        assertEquals((replies + 1) + "条回复", text(row(post.getRecyclerView(), at + 1), R.id.tv_many_reply));

        // a reply to that reply, from its own detail, leaves the comment's row on the post as it is
        row(child.getRecyclerView(), 1).findViewById(R.id.tv_many_reply).performClick();
        // Opening the new reply's own thread gives a second comment-detail screen whose list
        // starts empty, so sending one answer makes its size 1.
        ForumCommentDetailActivity nested = next(ForumCommentDetailActivity.class);
        ForumCommentDetailChildFragment answers = find(nested, ForumCommentDetailChildFragment.class);
        nested.findViewById(R.id.tv_comment).performClick();
        send("不客气");
        waitUntil(() -> answers.getmData().size() == 1);
        // Both the content and the reply count of the comment's row on the post must stay as they
        // were after the nested answer.
        assertEquals("最远跑到过乌鲁木齐。", text(row(post.getRecyclerView(), at + 1), R.id.tv_content));
        assertEquals((replies + 1) + "条回复", text(row(post.getRecyclerView(), at + 1), R.id.tv_many_reply));
    }

    @Test
    public void recreatedPostAndCommentScreensShowOneList() {
        ForumDetailActivity.start(App.getContext(), rowOf(101));
        // The activity is built from the intent that start issued, so it gets the extras start put
        // there; recreate then replays a configuration change.
        ActivityController<ForumDetailActivity> post = Robolectric.buildActivity(ForumDetailActivity.class,
                shadowOf(App.getContext()).getNextStartedActivity()).setup();
        post.recreate();
        waitUntil(() -> find(post.get(), ForumDetailChildFragment.class).getmData().size() >= 2);
        // One child in the container means recreating did not add a second list fragment next to
        // the restored one.
        assertEquals(1, lists(find(post.get(), ForumDetailFragment.class)));

        List<String> comments = find(post.get(), ForumDetailChildFragment.class).getmData();
        // Starts the comment thread with that comment's row as the post detail holds it.
        ForumCommentDetailActivity.start(App.getContext(), comments.get(indexOf(comments, "content", "最远跑到过乌鲁木齐。")));
        ActivityController<ForumCommentDetailActivity> thread = Robolectric.buildActivity(ForumCommentDetailActivity.class,
                shadowOf(App.getContext()).getNextStartedActivity()).setup();
        thread.recreate();
        waitUntil(() -> find(thread.get(), ForumCommentDetailChildFragment.class).getmData().size() > 0);
        assertEquals(1, lists(find(thread.get(), ForumCommentDetailFragment.class)));
    }

    /** The lists a screen's container holds. */
    private static int lists(Fragment screen) {
        // Counts the children of the container with id fragment in the screen's view.
        return ((ViewGroup) screen.getView().findViewById(R.id.fragment)).getChildCount();
    }

    @Test
    public void newPostWithTwoPicturesAppearsInTheNewListButNotWithoutCertifications() throws Exception {
        TestSteps.signIn("13800000001");
        // Both permissions are granted up front so the camera and gallery requests go ahead
        // without a permission prompt.
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        ForumListFragment fresh = tab(forum, 1);
        waitUntil(() -> fresh.getmData().size() > 0);
        forum.findViewById(R.id.image_post).performClick();
        // The editor fragment is added to the forum activity after the tap, so the test waits for
        // it to appear.
        waitUntil(() -> find(forum, PostFragment.class) != null);
        View editor = find(forum, PostFragment.class).getView();
        ((EditText) editor.findViewById(R.id.ed_title)).setText("今天拍的两张照片");
        RecyclerView pictures = editor.findViewById(R.id.recycler_view);

        // a photo from the camera, then one from the gallery
        addPicture(pictures, 0);
        addPicture(pictures, 1);
        editor.findViewById(R.id.toolbar_right).performClick();
        // The success toast marks the end of the upload; only then is the new list searched for
        // the post.
        waitUntil(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));

        // back on the forum, the new list shows the post with both pictures
        waitUntil(() -> fresh.isVisible() && indexOf(fresh.getmData(), "title", "今天拍的两张照片") >= 0);
        int at = indexOf(fresh.getmData(), "title", "今天拍的两张照片");
        // The nine-picture grid in the new post's row must be visible, and the row's data must
        // carry exactly two pictures.
        assertEquals(View.VISIBLE, row(fresh.getRecyclerView(), at).findViewById(R.id.nineGrid).getVisibility());
        assertEquals(2, JSON.parseObject(fresh.getmData().get(at)).getJSONArray("pictures").size());

        // a user without both certifications is sent to certification instead
        TestSteps.signIn("13800000002");
        ForumActivity uncertified = Robolectric.buildActivity(ForumActivity.class).setup().get();
        uncertified.findViewById(R.id.image_post).performClick();
        // Signed in as a user lacking the certifications, the post button opens a tip dialog
        // instead of the editor.
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(uncertified.getString(R.string.post_before_tip), text(tip.getWindow().getDecorView(), android.R.id.message));
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> find(uncertified, MessageCertificationFragment.class) != null);
        // Confirming the tip opens the certification fragment, and no editor fragment is created.
        assertNull(find(uncertified, PostFragment.class));
    }

    /** Taps the add tile (the last one) and gives a new picture from the camera (0) or the gallery (1). */
    static void addPicture(RecyclerView pictures, int source) throws Exception {
        // With count pictures, the add tile is the last tile, at index count.
        int count = picked(pictures);
        row(pictures, count).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
        ShadowActivity screen = shadowOf((Activity) pictures.getContext());
        // The request the chooser started for a result is taken here so it can be answered below.
        ShadowActivity.IntentForResult asked = screen.getNextStartedActivityForResult();
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A camera request carries EXTRA_OUTPUT, the file the photo must be written to; a gallery
        // request has none, so a temporary file serves as the picked image.
        File photo = output != null ? new File(output.getPath()) : File.createTempFile("pick", ".png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 30 PNG is written so the compression step has a decodable image to work
            // on.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result returns RESULT_OK with the file's Uri as data, the form a gallery pick
        // returns.
        screen.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Luban compresses on its own thread
        waitUntil(() -> picked(pictures) == count + 1);
    }

    /** The pictures in the grid (without the add tile). */
    static int picked(RecyclerView pictures) {
        int tiles = pictures.getAdapter().getItemCount();
        // Example: three pictures and the add tile make four tiles and give 3; with nine pictures
        // the last tile shows no add image, so all nine tiles count.
        return row(pictures, tiles - 1).findViewById(R.id.image_add).getVisibility() == View.VISIBLE ? tiles - 1 : tiles;
    }

    @Test
    public void postEditorWantsATitleAndContentOrPicturesAndTakesAtMostNinePictures() throws Exception {
        TestSteps.signIn("13800000001");
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        forum.findViewById(R.id.image_post).performClick();
        waitUntil(() -> find(forum, PostFragment.class) != null);
        View editor = find(forum, PostFragment.class).getView();
        // The posts table size is kept so it can be shown that neither rejected attempt created a
        // post.
        int posts = ((JSONArray) TestServer.table("posts")).size();
        editor.findViewById(R.id.toolbar_right).performClick();
        // With an empty title the editor stops at the title check.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.ed_title)).setText("  只有标题  ");
        ((EditText) editor.findViewById(R.id.ed_content)).setText("   ");
        // Here the title has text but the content is only spaces, and with no pictures the
        // content-or-pictures check refuses it.
        editor.findViewById(R.id.toolbar_right).performClick();
        assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
        assertEquals(posts, ((JSONArray) TestServer.table("posts")).size());

        // the add tile goes with the ninth picture and comes back when one is deleted
        RecyclerView pictures = editor.findViewById(R.id.recycler_view);
        for (int i = 0; i < 9; i++) {
            // i % 2 alternates camera and gallery, so both paths feed the same grid.
            addPicture(pictures, i % 2);
        }
        // Nine tiles now hold nine pictures, so no add tile is left.
        assertEquals(9, pictures.getAdapter().getItemCount());
        row(pictures, 0).findViewById(R.id.image_delete).performClick();
        assertEquals(8, picked(pictures));
        // Deleting one picture leaves eight, and the add tile returns, so the tile count is nine
        // again.
        assertEquals(9, pictures.getAdapter().getItemCount());
    }

    @Test
    public void loggedOutLikeCommentAndPostAskToLogIn() {
        // The likes table size is kept so it can be shown that the visitor's tap on like stores
        // nothing.
        int likes = ((JSONArray) TestServer.table("likes")).size();
        ForumDetailActivity.start(App.getContext(), rowOf(101));
        ForumDetailActivity detail = next(ForumDetailActivity.class);
        View bar = bar(detail);
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        // The two bar buttons come from the detail screen and the post button from the forum
        // screen; each must lead to the same login tip.
        View[] buttons = {bar.findViewById(R.id.tv_like), bar.findViewById(R.id.tv_comment), forum.findViewById(R.id.image_post)};
        for (View button : buttons) {
            button.performClick();
            AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(forum.getString(R.string.tip_login), text(tip.getWindow().getDecorView(), android.R.id.message));
            tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // getNextStartedActivity consumes the started intent, so each loop pass checks the
            // login screen started by its own button.
            waitUntil(() -> shadowOf(App.getContext()).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), shadowOf(App.getContext()).getNextStartedActivity()
                    .getComponent().getClassName());
        }
        // The like button keeps its unliked text, and the likes table keeps its size.
        assertEquals("点赞", text(bar, R.id.tv_like));
        assertEquals(likes, ((JSONArray) TestServer.table("likes")).size());

        // a reply on the replies screen: the backend refuses a visitor's user info
        ForumDetailChildFragment post = find(detail, ForumDetailChildFragment.class);
        waitUntil(() -> post.getmData().size() >= 2);
        // The comment's row sits one below its data index, under the post header; its reply label
        // opens the thread.
        row(post.getRecyclerView(), indexOf(post.getmData(), "content", "最远跑到过乌鲁木齐。") + 1)
                .findViewById(R.id.tv_many_reply).performClick();
        next(ForumCommentDetailActivity.class).findViewById(R.id.tv_comment).performClick();
        // The tap on comment as a visitor ends in the toast shown after the backend refuses the
        // user info.
        waitUntil(() -> "用户不存在，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** All posts of the hot (0) or new (1) list, as the backend orders them. */
    static JSONArray rows(int hotOrNew) {
        // One page of up to 1000 rows takes in every post, in the order the backend uses for that
        // list.
        return TestServer.call("forumInterface/v1/getNoteList", JSON.parseObject("{page:1,pageSize:1000,hotOrNew:" + hotOrNew + "}"))
                .getJSONObject("data").getJSONArray("rows");
    }

    /** The post's row as the new list gives it. */
    public static String rowOf(long id) {
        // Throws NoSuchElementException when the new list holds no post with that id.
        return rows(1).stream().map(JSONObject.class::cast).filter(row -> row.getLongValue("iD") == id).findFirst().get().toJSONString();
    }

    static int reads(long post) {
        // Reads the posts table directly, so the count comes from the backend's stored value.
        return ((JSONArray) TestServer.table("posts")).stream().map(JSONObject.class::cast)
                .filter(row -> row.getLongValue("iD") == post).findFirst().get().getIntValue("readCount");
    }

    /** Types into the open comment dialog and sends. */
    public static void send(String comment) {
        // The latest dialog is taken to be the comment dialog just opened by a tap on comment.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first EditText is the comment field; the positive button then sends it.
        first(dialog.getWindow().getDecorView(), EditText.class).setText(comment);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The first text of the list: the empty or the error view when it shows one. */
    private static TextView shown(ForumListFragment list) {
        // When the list has no posts, row 0 holds the empty or error view, and its first TextView
        // carries the message.
        return first(row(list.getRecyclerView(), 0), TextView.class);
    }
}
