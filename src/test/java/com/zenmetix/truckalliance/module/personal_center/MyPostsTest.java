/*
 * Personal-center tests that sign in as user 1 and drive the screens through the PersonalScreens
 * helpers against the TestServer backend. Each post a test needs is created directly on the server
 * through post, which records its id in posts. removePosts then deletes them after every test,
 * pass or fail. The tests cover pinning and deleting my posts, the monthly pin limit, the reply
 * tabs, messages and their details, and the pay detail with its bill list. Server state is read
 * back through TestServer.call and TestServer.table to compare against what the screens show.
 */
package com.zenmetix.truckalliance.module.personal_center;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.TestServer;
import com.zenmetix.truckalliance.TestSteps;
import com.zenmetix.truckalliance.module.forum.ForumTest;
import com.zenmetix.truckalliance.module.forum.Screens;
import com.zenmetix.truckalliance.module.forum.activity.ForumCommentDetailActivity;
import com.zenmetix.truckalliance.module.forum.activity.ForumDetailActivity;
import com.zenmetix.truckalliance.module.forum.fragment.ForumCommentDetailChildFragment;
import com.zenmetix.truckalliance.module.personal_center.activity.PayDetailActivity;
import com.zenmetix.truckalliance.module.personal_center.fragment.MyMessageFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.MyPostFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.PayListFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.PersonalCenterFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.zenmetix.truckalliance.TestSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My posts and replies, replies to me, system messages and pay records. Only 老王 (1) is certified
 * and may post, so the posts a test pins or deletes are its own forum posts, removed afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest extends PersonalScreens {
    /**
     * Ids of the posts this test created, in creation order; a fresh list per test because JUnit
     * makes a new instance for each.
     */
    private final List<Long> posts = new ArrayList<>();

    /**
     * Sends a forum post for user 1 with the given title, reads the new id from data.iD, records
     * it in posts and returns it; for example post("我的第二帖") returns whatever id the server
     * assigned that post.
     */
    private long post(String title) {
        posts.add(TestServer.call("forumInterface/v1/sendForum", "{\"userID\":1,\"informationType\":0,\"title\":\""
                + title + "\",\"content\":\"测试\"}").getJSONObject("data").getLong("iD"));
        return posts.get(posts.size() - 1);
    }

    /**
     * Runs after every test, even a failing one, so posts made here do not reach other tests'
     * lists.
     */
    @After
    public void removePosts() {
        // Every recorded id gets a delete call, including posts the test already deleted through
        // the screen; the server's answer is not checked.
        for (long id : posts) {
            TestServer.call("forumInterface/v1/deleteForum", "{\"userID\":1,\"forumID\":" + id + "}");
        }
    }

    /** The list of a page of my posts (主贴, 回帖, 回复我的). */
    private View page(int index) {
        ((ViewPager) view(R.id.view_pager)).setCurrentItem(index, false);
        waitUntil(() -> true);
        // The page shown is the child fragment whose user-visible hint is set; get() throws if no
        // page has it.
        return top().getChildFragmentManager().getFragments().stream()
                .filter(Fragment::getUserVisibleHint).findFirst().get().getView();
    }

    /** 老王 likes another's post on its own screen, then takes the like back. */
    private void likeElsewhere() {
        // Opens post 103 on its detail screen as 老王 and likes it through the screen, to check that
        // this like does not disturb my posts list.
        ForumDetailActivity.start(activity, ForumTest.rowOf(103));
        View like = ForumTest.bar(Screens.next(ForumDetailActivity.class)).findViewById(R.id.tv_like);
        like.performClick();
        waitUntil(() -> ((TextView) like).getText().toString().equals("已点赞"));
        // The like is taken back through the server directly, so post 103's like state is the same
        // for later tests.
        TestServer.call("forumInterface/v1/submitDislike", "{\"userID\":1,\"forumID\":103}");
    }

    /**
     * True only if user 1's sent posts include a row with this id whose isTop is 1.
     */
    private static boolean pinned(long id) {
        return TestServer.call("forumInterface/v1/mySendForum", "{\"userID\":1}").getJSONObject("data")
                .getJSONArray("rows").stream().anyMatch(p -> ((JSONObject) p).getLongValue("iD") == id
                        && ((JSONObject) p).getIntValue("isTop") == 1);
    }

    @Test
    public void myPostIsPinnedAFourthPinInAMonthRefusedAPostDeletedAndMyRepliesOpen() throws Exception {
        // Two posts: the first is pinned and later deleted, and the second is kept for the refused
        // pin.
        long first = post("我的保险帖"), second = post("我的第二帖");
        openCenter("13800000001");
        click(R.id.include_my_post);
        open(MyPostFragment.class);
        View list = page(0);
        waitUntil(() -> row(list, "我的保险帖") != null);

        // a like elsewhere leaves my rows as they are
        likeElsewhere();
        // After the other screen, my list must still hold my own post and no row for another
        // user's post title.
        assertTrue(row(list, "我的第二帖") != null && row(list, "高速服务区哪里停车方便？") == null);

        assertTrue(row(list, "我的保险帖").findViewById(R.id.tv_stick).isShown());
        row(list, "我的保险帖").findViewById(R.id.tv_stick).performClick();
        // Answering the confirmation dialog sends the pin request.
        answerDialog(null);
        waitUntil(() -> text(row(list, "我的保险帖"), R.id.tv_stick).equals("已置顶"));
        assertTrue(pinned(first));

        // Three pins a month: with those used up, the next one is refused.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        // Counts user 1's pins for the current month in the server's tops table. The loop then
        // pins new posts until three are used; for example, if the count is 1 it pins two more
        // posts, with i taking 1 and 2. A count of 3 or more runs no loop.
        long used = ((JSONArray) TestServer.table("tops")).stream()
                .filter(t -> ((JSONObject) t).getLongValue("userID") == 1 && month.equals(((JSONObject) t).getString("month"))).count();
        for (long i = used; i < 3; i++) {
            TestServer.call("forumInterface/v1/sendTop", "{\"userID\":1,\"forumID\":" + post("置顶" + i) + "}");
        }
        assertTrue(row(list, "我的第二帖").findViewById(R.id.tv_stick).isShown());
        row(list, "我的第二帖").findViewById(R.id.tv_stick).performClick();
        answerDialog(null);
        // The confirmation dialog first reports zero pins left, then the refusal arrives as a
        // toast.
        waitUntil(() -> dialog() != null && "您当月的置顶次数（3次）剩余0次".equals(message(dialog())));
        awaitToast("您当月的置顶次数（3次）已用完");
        // The refused pin leaves both the row's label and the server unchanged.
        assertEquals("置顶", text(row(list, "我的第二帖"), R.id.tv_stick));
        assertFalse(pinned(second));

        row(list, "我的保险帖").findViewById(R.id.tv_delete).performClick();
        answerDialog(null);
        // The deleted row leaves the list while the other stays, and the server then reports the
        // post as gone.
        waitUntil(() -> row(list, "我的第二帖") != null && row(list, "我的保险帖") == null);
        assertEquals("帖子不存在", TestServer.call("forumInterface/v1/forumDetails", "{\"forumID\":" + first + "}")
                .getString("message"));
        // and so it does once rows were chosen and the list reloaded
        likeElsewhere();
        assertTrue(row(list, "我的第二帖") != null && row(list, "高速服务区哪里停车方便？") == null);

        // 回帖: my comment on a post (under the post's title) and my reply to a comment.
        View replies = page(1);
        // The replies page loads on its own, so the test waits for one of its rows before
        // clicking.
        waitUntil(() -> row(replies, "厉害，注意休息。") != null);
        // This row is found by its post's title; its comment button opens the comment detail
        // screen, with the comment passed as JSON in the detail extra.
        row(replies, "求推荐一款省油的牵引车").findViewById(R.id.image_comment).performClick();
        // getNextStartedActivity removes the intent it returns, so a later lookup sees only newer
        // starts.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumCommentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("可以去试驾看看。", JSON.parseObject(detail.getStringExtra("detail")).getString("content"));

        // a reply from either tab changes only that tab's row, though a row of the other was opened
        View toMe = page(2);
        waitUntil(() -> row(toMe, "最远跑到过乌鲁木齐。") != null);
        // Opens the comment screen from the replies-to-me tab, then reply answers it there.
        row(toMe, "最远跑到过乌鲁木齐。").findViewById(R.id.tv_many_reply).performClick();
        reply("谢谢");
        // The reply made from the other tab adds no row here, and this tab's row is still present.
        assertTrue(row(replies, "可以去试驾看看。") != null && row(replies, "最远跑到过乌鲁木齐。") == null);
        row(replies, "可以去试驾看看。").findViewById(R.id.image_comment).performClick();
        reply("补充一句");
        // The reply count on this tab's row updates to one reply.
        waitUntil(() -> text(row(replies, "可以去试驾看看。"), R.id.tv_many_reply).equals("1条回复"));
        assertTrue(row(toMe, "最远跑到过乌鲁木齐。") != null && row(toMe, "可以去试驾看看。") == null);
    }

    /** Replies on the comment screen opened last, once it shows the reply. */
    private static void reply(String text) {
        // Takes the comment screen started last, opens its reply box and sends the text. It then
        // waits until the screen's child list data contains the text, so the server has answered
        // before the caller checks either tab.
        ForumCommentDetailActivity thread = Screens.next(ForumCommentDetailActivity.class);
        thread.findViewById(R.id.tv_comment).performClick();
        ForumTest.send(text);
        waitUntil(() -> Screens.find(thread, ForumCommentDetailChildFragment.class).getmData().toString().contains(text));
    }

    @Test
    public void repliesToMeAndSystemMessagesOpenTheirDetails() throws Exception {
        openCenter("13800000001");
        click(R.id.include_my_post);
        open(MyPostFragment.class);
        View toMe = page(2);
        // Replies to me load asynchronously, so the row is awaited before its fields are read.
        waitUntil(() -> row(toMe, "最远跑到过乌鲁木齐。") != null);
        View reply = row(toMe, "最远跑到过乌鲁木齐。");
        assertEquals("小李", text(reply, R.id.tv_name));
        assertEquals("跑长途的卡友进来聊聊", text(reply, R.id.tv_title));
        reply.findViewById(R.id.tv_many_reply).performClick();
        // The comment handed to the comment screen is read from the detail extra of the intent
        // this click started.
        JSONObject comment = JSON.parseObject(shadowOf(activity).getNextStartedActivity().getStringExtra("detail"));
        assertEquals("小李", comment.getString("userName")); // moved up for the comment screen
        // its replies as the server has them (the forum tests may have added one)
        assertEquals(((JSONArray) TestServer.table("comments")).stream().filter(c -> ((JSONObject) c).getIntValue("type") == 1
                && ((JSONObject) c).getLongValue("parentID") == comment.getLongValue("iD")).count(), comment.getIntValue("childCommentCount"));

        // Back to the center so the messages entry can be opened from it.
        activity.onBackPressed();
        open(PersonalCenterFragment.class);
        pause();
        click(R.id.include_my_message);
        open(MyMessageFragment.class);
        // The messages list is the view of the first child fragment of the message screen.
        View messages = top().getChildFragmentManager().getFragments().get(0).getView();
        waitUntil(() -> row(messages, "完成实名认证后即可发帖。") != null);
        // The certification notice has no detail to open, so its go-in link is hidden.
        assertFalse(row(messages, "完成实名认证后即可发帖。").findViewById(R.id.tv_go_in).isShown());
        View pay = row(messages, "30元");
        // The list shows only month and day, while the detail screen below shows the full
        // timestamp.
        assertEquals("04月15日", text(pay, R.id.tv_content_time));
        pay.findViewById(R.id.tv_go_in).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The pay message passes its voteID into the detail screen, which loads the payment by it.
        assertEquals(501, JSON.parseObject(detail.getStringExtra("detail")).getIntValue("voteID"));
    }

    @Test
    public void payDetailAndTheBillList() {
        // Signs in, then fetches the notice with voteID 501 from the server; get() throws if the
        // server has none.
        TestSteps.signIn("13800000001");
        JSONObject message = TestServer.call("userInterface/v1/myNotice", "{\"userID\":1}").getJSONObject("data")
                .getJSONArray("rows").stream().map(m -> (JSONObject) m)
                .filter(m -> m.getIntValue("voteID") == 501).findFirst().get();
        // Started from the application context, so the intent is recorded on the application's
        // shadow and launched from there.
        PayDetailActivity.start(RuntimeEnvironment.getApplication(), message.toJSONString());
        launch(PayDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The amount is awaited because the detail loads asynchronously; it shows one decimal
        // here, while the bill list below shows two.
        waitUntil(() -> text(R.id.tv_money).equals("30.0元"));
        assertEquals("购买卡联会会员", text(R.id.tv_pay_content));
        assertEquals("13800000001", text(R.id.tv_pay_user_id));
        assertEquals("2018-04-15 12:00:00", text(R.id.tv_time));

        clickTitleRight(); // 账单
        open(PayListFragment.class);
        // The bill list loads separately, so its row is awaited before its fields are read.
        waitUntil(() -> row(top().getView(), "购买卡联会会员") != null);
        View bill = row(top().getView(), "购买卡联会会员");
        assertEquals("2018-04-15", text(bill, R.id.tv_time));
        assertEquals("30.00", text(bill, R.id.tv_price));

        // recreated, as on a configuration change, the screen holds one bill list
        recreate();
        open(PayListFragment.class);
        waitUntil(() -> row(top().getView(), "购买卡联会会员") != null);
        // After recreation the fragment container holds one child, so the restored and the newly
        // added bill list do not both show.
        assertEquals(1, ((ViewGroup) view(R.id.fragment)).getChildCount());
    }
}
