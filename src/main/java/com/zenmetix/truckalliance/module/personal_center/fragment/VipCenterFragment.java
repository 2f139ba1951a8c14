/*
 * Shows the membership centre from a JSON detail string passed in the arguments. initView reads
 * whether the user is a member, their level and the end date, then shows the remaining days and
 * preselects a tier. Two images switch between tier 1 (30 per month) and tier 2 (99 per month); an
 * existing member is locked to their current tier. The button sends the selected tier's price and
 * a JSON payload to WxUtils.pay. The fragment listens on EventBus between onCreateView and
 * onDestroy; a VipMessageEvent pushes a success TipMessageFragment over this screen.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.entity.event.VipMessageEvent;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;
import com.zenmetix.truckalliance.uitls.wxpay.WxUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipCenterFragment extends BaseFragment {

    private ImageView image1;
    private ImageView image2;
    private TextView tvMessage;
    private TextView tvWarring;
    private Button btnNext;
    /**
     * The selected tier, 1 or 2. It is set only by setLevel1 and setLevel2 and read by onBtnClick
     * to pick the price.
     */
    private int level = 1;
    private TextView tvPrice;
    private LinearLayout llVip2;


    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        initTitleBar(view);
        initView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * detail must be JSON with a data object holding isVIP, and optionally vIPLevel and
     * vIPEndTime, as parsed in initView.
     */
    public static VipCenterFragment newInstance(String detail) {
        Bundle args = new Bundle();
        args.putString("detail", detail);
        VipCenterFragment fragment = new VipCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_vip_center;
    }

    /**
     * Runs on the main thread. It adds the success screen to R.id.fragment with a back-stack entry
     * named after its class, and hides the parent fragment when nested, otherwise this one.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipMessage(VipMessageEvent vipMessageEvent) {
        Fragment fragment = TipMessageFragment.newInstance(R.drawable.ic_big_vip_1,getString(R.string.already_become_vip));
        getBaseActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(fragment.getClass()
                        .getName())
                .setCustomAnimations(
                        R.anim.fragment_1_enter,
                        R.anim.fragment_1_exit,
                        R.anim.fragment_2_enter,
                        R.anim.fragment_2_exit
                )
                .add(R.id.fragment, fragment, fragment.getClass()
                        .getName())
                .hide(getParentFragment() != null ? getParentFragment() : this)
                .commitAllowingStateLoss();
    }

    private void initView(View view) {
        String detail = getArguments().getString("detail");
        JSONObject data = JSON.parseObject(detail)
                .getJSONObject("data");
        // isVIP must be present; only the exact text "会员" ("member") counts as a member.
        boolean isVIP = data.getString("isVIP")
                .equals("会员");
        // vipLevel stays 0 for non-members, so the level-lock checks below never fire for them.
        int vipLevel = 0;
        if (isVIP) {
            vipLevel = data.getIntValue("vIPLevel");
        }
        String endTime = data.getString("vIPEndTime");
        String warring = "你还不是会员";
        // The remaining-days text replaces the default only when an end date is present and the
        // user is a member. A member with an empty end date still sees "你还不是会员" ("you are not a
        // member yet").
        if (!TextUtils.isEmpty(endTime)) {
            Date endDate = TimeUtils.string2Date(endTime, new SimpleDateFormat("yyyy-MM-dd"));
            if (isVIP) {
                // The end date parses to midnight. At 15:00 the day before, the gap is 9 hours,
                // which truncates to 0 days, so the +1 gives "1 day" left.
                int day = VipCenterFragment.differentDaysByMillisecond(new Date(), endDate) + 1;
                warring = "您的会员有效期剩余" + day + "天";
            }
        }
        image1 = view.findViewById(R.id.image_1);
        image2 = view.findViewById(R.id.image_2);
        tvMessage = view.findViewById(R.id.tv_message);
        tvWarring = view.findViewById(R.id.tv_warring);
        btnNext = view.findViewById(R.id.btn_next);
        tvPrice = view.findViewById(R.id.tv_price);
        llVip2 = view.findViewById(R.id.ll_vip_2);

        tvWarring.setText(warring);
        btnNext.setText(isVIP ? "立即续费" : "立即购买");
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClick();
            }
        });

        // Non-members and level-1 members start on tier 1; any other level starts on tier 2.
        if (!isVIP) {
            setLevel1();
        } else {
            if (vipLevel == 1) {
                setLevel1();
            } else {
                setLevel2();
            }
        }

        // Captures the membership state for the listeners, so the locks reflect the state at view
        // creation.
        final boolean finalIsVIP = isVIP;
        final int finalVipLevel = vipLevel;
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A level-2 member cannot pick tier 1 and a level-1 member cannot pick tier 2;
                // non-members can switch freely.
                if (finalIsVIP && finalVipLevel == 2) {
                    ToastUtils.showShort("需要等待当前会员到期才可更改至其他会员");
                    return;
                }
                setLevel1();

            }
        });

        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalIsVIP && finalVipLevel == 1) {
                    ToastUtils.showShort("需要等待当前会员到期才可更改至其他会员");

                    return;
                }
                setLevel2();
            }
        });
    }

    /**
     * The selected tier's image is drawn at 60dp and the other at 40dp; tier 2 also reveals the
     * llVip2 section.
     */
    private void setLevel2() {
        changeImageIcon(R.drawable.ic_check_vip_1, R.drawable.ic_big_vip_2, 40, 60);
        tvMessage.setText("卡联会至尊会员");
        tvPrice.setText("¥ 99.00 /月");
        llVip2.setVisibility(View.VISIBLE);
        level = 2;
    }

    private void setLevel1() {
        changeImageIcon(R.drawable.ic_big_vip_1, R.drawable.ic_check_vip_2, 60, 40);
        tvMessage.setText("卡联会会员");
        tvPrice.setText("¥ 30.00 /月");
        llVip2.setVisibility(View.GONE);
        level = 1;
    }

    /**
     * Casts to LinearLayout.LayoutParams, so both images must sit directly in a LinearLayout. dp
     * values are converted to pixels before being applied.
     */
    private void changeImageIcon(int ic_icon_1, int ic_icon_2, int dpValue1, int dpValue2) {
        image1.setImageResource(ic_icon_1);
        image2.setImageResource(ic_icon_2);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) image1.getLayoutParams();
        lp1.width = SizeUtils.dp2px(dpValue1);
        lp1.height = SizeUtils.dp2px(dpValue1);
        image1.setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) image2.getLayoutParams();
        lp2.width = SizeUtils.dp2px(dpValue2);
        lp2.height = SizeUtils.dp2px(dpValue2);
        image2.setLayoutParams(lp2);
    }


    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.vip_center))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .build(view);

        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    private void onBtnClick() {
        // Price per tier: 30 for level 1, otherwise 99.
        int i = level == 1 ? 30 : 99;
        Map<String, Object> map = new HashMap<>();
        map.put("uid", LoginModel.getInstance().getUserId());
        map.put("type", 5);
        // The payload has days fixed at 1, type 5, and pir holding the same price as the amount.
        map.put("days", 1);
        map.put("pir", i);
        map.put("level", level);

        // The amount argument is the price times 100, e.g. tier 1 gives 3000 and tier 2 gives
        // 9900.
        WxUtils.pay(i * 100, JSON.toJSONString(map));

    }

    //计算天数差的函数，通用
    public static int differentDaysByMillisecond(Date date1, Date date2) {
        // Divides the millisecond gap by 86,400,000. Integer division truncates toward zero, so 36
        // hours gives 1 and minus 9 hours gives 0; the result is negative once date2 is a full day
        // or more before date1.
        int days = (int) ((date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24));
        return days;
    }
}
