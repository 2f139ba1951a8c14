/*
 * Shows a single payment record. The list row's JSON arrives as the "detail" argument, and its
 * voteID is sent as payID to the record-detail endpoint. All views are looked up before the
 * request starts, so the success callback can fill them. The title bar offers a back button and a
 * link to the full bill list.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.HashMap;

import retrofit2.Call;

/**
 * Description :  消费提醒详情
 */
public class PayDetailFragment extends BaseFragment {


    private TextView tvTitle;
    private TextView tvMoney;
    private TextView tvTip;
    private TextView tvPayMethod;
    private TextView tvPayContent;
    private TextView tvPayUserId;
    private TextView tvTime;
    private TextView tvPayId;

    /**
     * The fragment must be created here, because onCreateView reads "detail" from the arguments
     * and would fail if they were missing.
     */
    public static PayDetailFragment newInstance(String detail) {
        Bundle args = new Bundle();
        args.putString("detail", detail);
        PayDetailFragment fragment = new PayDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_pay_detail;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        String detail = getArguments().getString("detail");
        // voteID is read with getLongValue, so a missing field becomes 0, and 0 is then sent as
        // payID.
        long payId = JSON.parseObject(detail).getLongValue("voteID");
        tvTitle = view.findViewById(R.id.tv_title);
        tvMoney = view.findViewById(R.id.tv_money);
        tvTip = view.findViewById(R.id.tv_tip);
        tvPayMethod = view.findViewById(R.id.tv_pay_method);
        tvPayContent = view.findViewById(R.id.tv_pay_content);
        tvPayUserId = view.findViewById(R.id.tv_pay_user_id);
        tvTime = view.findViewById(R.id.tv_time);
        tvPayId = view.findViewById(R.id.tv_pay_id);

        final HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("payID", payId);
        RetrofitUtils.postRaw().url("userInterface/v1/payRecordDetil").addBody(JSON.toJSONString(hashMap)).build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        // The fields below are read from data, and student is nested inside it.
                        JSONObject data = JSONObject.parseObject(response).getJSONObject("data");

                        String payReason = data.getString("payReason");
                        // money arrives as text and is parsed to a double. For example, "12.5" is
                        // shown as "12.5元" and "12" as "12.0元". A missing money field makes
                        // parseDouble throw.
                        double price = Double.parseDouble(data.getString("money"));

                        String createTime = data.getString("createTime");

                        JSONObject student = data.getJSONObject("student");

                        String phone = student.getString("phone");
                        // getLong returns a boxed Long; unboxing it throws when iD is missing.
                        long studentId = student.getLong("iD");

                        // These four labels are fixed text. Only the reason, phone, time and the
                        // student's iD come from the response.
                        tvTitle.setText("消费提醒");
                        tvMoney.setText(price + "元");
                        tvTip.setText("交易成功");
                        tvPayMethod.setText("微信支付");
                        tvPayContent.setText(payReason);
                        tvPayUserId.setText(phone);
                        tvTime.setText(createTime);
                        // The + "" turns the long into text. Passing the number itself to setText
                        // would be read as a resource id.
                        tvPayId.setText(studentId + "");
                    }
                });
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.pay_detail))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .setRightString("账单")
                .setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the bill list inside the R.id.fragment container using the base
                        // class's startFragment.
                        startFragment(R.id.fragment, PayListFragment.newInstance());
                    }
                })
                .build(view);
        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }
}
