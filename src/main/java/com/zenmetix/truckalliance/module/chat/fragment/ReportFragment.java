package com.zenmetix.truckalliance.module.chat.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.HashMap;

import retrofit2.Call;

/**
 * Reports the user of MemberDetailFragment with a typed reason, and closes once the server
 * accepts it.
 */
public class ReportFragment extends BaseFragment {

    private EditText etReport;

    /**
     * userId is the user being reported; it is sent as reportUserID.
     */
    public static ReportFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_report;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        new ToolbarTitleUtils()
                .setTitle("举报")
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
        etReport = view.findViewById(R.id.et_report);
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
    }

    private void report() {
        // Trimmed, so a reason made only of spaces counts as empty and nothing is sent.
        String content = etReport.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort("请输入举报内容");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // The reporter is the logged-in user.
        params.put("userID", LoginModel.getInstance().getUserId());
        params.put("reportUserID", getArguments().getString("userId"));
        params.put("content", content);
        RetrofitUtils.postRaw().url("userInterface/v1/report").addBody(JSON.toJSONString(params)).build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        // Shows the server's tip message rather than a fixed text.
                        ToastUtils.showShort(JsonParser.getTipMessage(response));
                        getBaseActivity().onBackPressed();
                    }
                });
    }
}
