/*
 * Drives the personal center's VIP and certification screens through the PersonalScreens steps and
 * checks both the screens and the rows the server stores. In the purchase test the WeChat app
 * cannot be opened, so the test plays WeChat's two answers itself: a payment notice to the server
 * and a pay result to WXPayEntryActivity. A new user also submits an ID card with pictures taken
 * through the camera, gallery and crop requests. Signed-in seeded users cover a running
 * membership, a cancelled payment, and rejected or pending certifications.
 */
package com.zenmetix.truckalliance.module.personal_center;

import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.TestServer;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.main.activity.MainActivity;
import com.zenmetix.truckalliance.module.personal_center.fragment.MessageCertificationFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.MessageCertificationPostFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.TipMessageFragment;
import com.zenmetix.truckalliance.module.personal_center.fragment.VipCenterFragment;
import com.zenmetix.truckalliance.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import static com.zenmetix.truckalliance.TestSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIP center with WeChat Pay, and the ID card and driving licence certification. */
@RunWith(RobolectricTestRunner.class)
public class VipAndCertificationTest extends PersonalScreens {

    /** The center's getUserInfo answer must be in before the VIP row opens anything. */
    private void openVipCenter() {
        // The click sits inside the condition, so it is repeated on every check until the VIP
        // screen is on top; a click that opens nothing is simply tried again on the next check.
        waitUntil(() -> {
            click(R.id.include_vip_center);
            return top() instanceof VipCenterFragment;
        });
    }

    @Test
    public void vipLevelsAndPricesThePurchaseStaysUnpaidUntilAPaidResult() {
        String phone = openCenterAsNewUser();
        // A new user is no member, so the center's VIP row offers to open one.
        assertEquals("立即开通", text(R.id.include_vip_center, R.id.tv_tip));
        openVipCenter();
        assertEquals("你还不是会员", text(R.id.tv_warring));
        assertEquals("卡联会会员", text(R.id.tv_message));
        assertEquals("¥ 30.00 /月", text(R.id.tv_price));
        assertEquals(View.GONE, view(R.id.ll_vip_2).getVisibility());
        // image_2 picks the higher level, which changes the name and the price and shows the
        // ll_vip_2 block.
        click(R.id.image_2);
        assertEquals("卡联会至尊会员", text(R.id.tv_message));
        assertEquals("¥ 99.00 /月", text(R.id.tv_price));
        assertEquals(View.VISIBLE, view(R.id.ll_vip_2).getVisibility());

        click(R.id.btn_next);
        awaitToast("无法打开微信支付"); // no WeChat app here
        JSONArray orders = (JSONArray) TestServer.table("orders");
        // The order just placed is the last row of the orders table.
        JSONObject order = orders.getJSONObject(orders.size() - 1);
        assertEquals(TestServer.user(phone).getLongValue("iD"), order.getLongValue("userID"));
        // totalFee is in cents: 99.00 times 100 gives 9900.
        assertEquals(9900, order.getIntValue("totalFee"));
        // Placing the order pays nothing: the order stays unpaid and the user a non-member until
        // the notice below.
        assertFalse(order.getBooleanValue("paid"));
        assertEquals("非会员", TestServer.user(phone).getString("isVIP"));

        // WeChat's answers: the payment notice to the server, the result to the app.
        TestServer.call("payInterface/v1/wxNotify", "{\"prepayid\":\"" + order.getString("prepayid") + "\"}");
        PayResp paid = new PayResp();
        // errCode 0 is WeChat's success code. The result goes to a freshly created
        // WXPayEntryActivity, but the tip screen is then looked for in the center activity held by
        // the activity field.
        paid.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(paid);
        open(TipMessageFragment.class);
        assertEquals("恭喜您，已成功开通会员", text(R.id.tv_message));
        // Level 2 is the level chosen with image_2.
        assertEquals(2, TestServer.user(phone).getIntValue("vIPLevel"));
        click(R.id.btn_next);
        // The tip's button starts MainActivity, read from the intents the center activity started.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static int uploads() {
        JSONArray uploads = (JSONArray) TestServer.table("uploads");
        // A table the server gives as null, before any upload, counts as zero.
        return uploads == null ? 0 : uploads.size();
    }

    @Test
    public void idCardPicturesAreUploadedAndTheStatusShown() throws Exception {
        String phone = openCenterAsNewUser();
        // Camera and storage permissions are granted first so that the picture requests can start.
        grantPictures();
        assertEquals("去认证", text(R.id.include_message_certification, R.id.tv_tip));
        click(R.id.include_message_certification);
        open(MessageCertificationFragment.class);
        // The card's status text comes from the server's answer, so it is waited for before the
        // button is pressed.
        waitUntil(() -> text(R.id.include_id, R.id.tv_warring).equals("还未开始认证"));
        click(R.id.include_id, R.id.btn_certification);
        open(MessageCertificationPostFragment.class);
        type(R.id.ed_first_content, "330106199001010033");
        type(R.id.ed_second_content, "刘大");

        click(R.id.btn_post);
        // A number and a name without pictures are refused with this toast.
        awaitToast("请上传证件的正面照");

        // Counted before the uploads, so the checks below look at how many were added, not at the
        // table's total.
        int uploads = uploads();
        click(R.id.image_first); // 拍照, then the crop
        dialog().getListView().performItemClick(null, 0, 0);
        // The first answerPicture answers the camera request and the second the crop that follows
        // it, both with no Uri, since answerPicture writes their pictures to EXTRA_OUTPUT.
        answerPicture(null);
        answerPicture(null);
        // One more upload and no dialog showing mean the first picture is stored and its loading
        // dialog has closed before the next click.
        waitUntil(() -> uploads() == uploads + 1 && dialog() == null);
        click(R.id.image_second); // 从相册选择, then the crop
        dialog().getListView().performItemClick(null, 1, 1);
        // The gallery answer carries a content Uri as the picked picture; the crop after it is
        // answered like the camera's.
        answerPicture(Uri.parse("content://media/external/images/media/7"));
        answerPicture(null);
        waitUntil(() -> uploads() == uploads + 2 && dialog() == null);
        click(R.id.btn_post);
        open(TipMessageFragment.class);
        assertEquals("资料已提交，请耐心等待审核", text(R.id.tv_message));

        // back on 信息认证, the card shows the new status
        activity.onBackPressed();
        activity.onBackPressed();
        open(MessageCertificationFragment.class);
        // Under review, the card shows the submitted number and name and hides its button, so it
        // cannot be sent twice.
        waitUntil(() -> text(R.id.include_id, R.id.tv_warring).equals("审核中请耐心等待"));
        assertEquals("330106199001010033", text(R.id.include_id, R.id.tv_first_content));
        assertEquals("刘大", text(R.id.include_id, R.id.tv_second_content));
        assertEquals(View.GONE, view(R.id.include_id, R.id.btn_certification).getVisibility());
        assertEquals("还未开始认证", text(R.id.include_driver, R.id.tv_warring));
        // The server now holds status 1 for the ID card, which matches the under-review text
        // above.
        assertEquals(1, TestServer.user(phone).getIntValue("iDCardCerf"));
    }

    @Test
    public void aMemberKeepsItsLevelUntilItEndsAndACancelledPaymentIsNoSuccess() {
        openCenter("13800000001"); // 会员 level 1 until 2030-12-31
        // A member's VIP row shows no call to action.
        assertEquals(View.GONE, view(R.id.include_vip_center, R.id.tv_tip).getVisibility());
        openVipCenter();
        // Days left are counted from today, so the expected text changes each day; 100 days before
        // the end date it would read 剩余100天.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2030, 12, 31));
        assertEquals("您的会员有效期剩余" + days + "天", text(R.id.tv_warring));
        assertEquals("立即续费", text(R.id.btn_next));
        click(R.id.image_2);
        // Switching level while a membership runs is refused with a toast, and the price stays at
        // the current level's 30.00.
        awaitToast("需要等待当前会员到期才可更改至其他会员");
        assertEquals("¥ 30.00 /月", text(R.id.tv_price));

        PayResp cancelled = new PayResp();
        cancelled.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // A cancel result is delivered the same way as the success in the first test; it only
        // gives a toast and leaves the user on the VIP screen.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(cancelled);
        awaitToast("支付已取消");
        assertTrue(top() instanceof VipCenterFragment);
    }

    @Test
    public void aRejectedCardShowsTheReasonAndMayBeSentAgainOneUnderReviewMayNot() {
        openCenter("13800000003"); // ID card rejected, driving licence under review
        click(R.id.include_message_certification);
        open(MessageCertificationFragment.class);
        // A rejected card shows the reason in place of a status, hides its number row and offers
        // the button again.
        waitUntil(() -> text(R.id.include_id, R.id.tv_warring).equals("证件照片不清晰，请重新上传"));
        assertEquals(View.GONE, view(R.id.include_id, R.id.ll_first).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.include_id, R.id.btn_certification).getVisibility());
        // A licence under review shows the stored number and name and no button, so it cannot be
        // sent again.
        assertEquals("审核中请耐心等待", text(R.id.include_driver, R.id.tv_warring));
        assertEquals("330212198811020022", text(R.id.include_driver, R.id.tv_first_content));
        assertEquals("张丽", text(R.id.include_driver, R.id.tv_second_content));
        assertEquals(View.GONE, view(R.id.include_driver, R.id.btn_certification).getVisibility());
        // The user cached at sign-in holds the same two statuses as numbers: 7 for the ID card and
        // 1 for the licence.
        assertEquals(7, LoginModel.getInstance().getUserInfo().getIDCardCerf());
        assertEquals(1, LoginModel.getInstance().getUserInfo().getDriverCardCerf());
    }
}
