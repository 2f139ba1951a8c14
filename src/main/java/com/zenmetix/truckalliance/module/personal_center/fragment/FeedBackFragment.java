/*
 * Collects a free-text feedback message and posts it, together with the user's id, to the feedback
 * endpoint. An empty field is refused with a toast before any request is made. On success the
 * server's tip message is shown and the screen closes through the host's back handling.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

public class FeedBackFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEtFeedback;
    private Button mBtnSubmit;

    public static FeedBackFragment newInstance() {

        Bundle args = new Bundle();

        FeedBackFragment fragment = new FeedBackFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_feedback;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
    }

    /**
     * Only the submit button gets a listener; the text field is read when submit is pressed.
     */
    private void initView(View view) {
        mEtFeedback = view.findViewById(R.id.et_feedback);
        mBtnSubmit = view.findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.feedback))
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
                .setColor(getContext(),R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }


    @Override
    public void onClick(View v) {
        // Only btn_submit is handled; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.btn_submit:
                toFeedback();
                break;
            default:
                break;
        }
    }

    private void toFeedback() {
        // Only zero-length input is refused. Text made only of spaces passes and is sent as typed.
        if (TextUtils.isEmpty(mEtFeedback.getText().toString())){
            ToastUtils.showShort(R.string.please_input_feedback_content);
        }else {
            String feedback = mEtFeedback.getText().toString();

            HashMap<String, Object> params = new HashMap<>();
            // The map becomes a JSON body of the form {"userID":…, "message":"…"}.
            params.put("userID", LoginModel.getInstance().getUserId());
            params.put("message", feedback);
            RetrofitUtils.postRaw().url("userInterface/v1/feedback").addBody(JSON.toJSONString(params)).build().execute(new CustomCallback(getContext(), true, true) {
                @Override
                protected void onSuccess(Call call, String response) {
                    ToastUtils.showShort(JsonParser.getTipMessage(response));
                    // Back runs only inside onSuccess, so the typed text stays on screen whenever
                    // the request does not reach onSuccess.
                    getBaseActivity().onBackPressed();
                }
            });
        }
    }
}
