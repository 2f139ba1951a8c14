/*
 * Collects a phone number and a six-digit verification code, asks the server to send that code,
 * then posts both to be verified. The RESET_PHONE argument selects what a successful verify does:
 * when false it opens ForgetPasswordResetFragment with the phone, and when true it sends the phone
 * to the change-phone endpoint, writes it into the UserInfo cached in LoginModel and navigates
 * back. VerifyTextView calls getVerifyClick to request a code, and the Next button starts the
 * verify step. The resetPhone flag is read once in onCreateView, and every later step reads it:
 * title, button label, code type and success action.
 */
package com.zenmetix.truckalliance.module.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;
import com.zenmetix.truckalliance.widget.VerifyTextView;

import java.util.HashMap;

import retrofit2.Call;

public class ForgetPasswordFragment extends BaseFragment implements VerifyTextView.GetVerifyListener, View.OnClickListener {
    /**
     * Bundle key for the mode flag. newInstance writes it, and onCreateView reads it back with a
     * default of false.
     */
    private static String RESET_PHONE = "RESET_PHONE";
    private EditText mEdPhone;
    private EditText mEdCode;
    private VerifyTextView mVtVerify;
    private Button mBtnNext;

    /**
     * Assigned only from the arguments in onCreateView, so it must be set before anything that
     * reads it runs.
     */
    private boolean resetPhone = false;//直接修改手机号码


    /**
     * The flag travels in the fragment arguments rather than a field so that onCreateView can read
     * it whenever the view is built.
     */
    public static ForgetPasswordFragment newInstance(boolean reset_phone) {

        Bundle args = new Bundle();

        args.putBoolean(RESET_PHONE, reset_phone);

        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_forget_password;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        // Must run before initTitleBar and initView, because both choose their texts from
        // resetPhone. A missing key falls back to false, which is forgot-password mode.
        resetPhone = getArguments().getBoolean(RESET_PHONE, false);
        initTitleBar(view);
        initView(view);
        initListener();
    }

    private void initListener() {
        mVtVerify.setGetVerifyListener(this);
        mBtnNext.setOnClickListener(this);
    }

    private void initView(View view) {
        mEdPhone = view.findViewById(R.id.et_phone);
        mEdCode = view.findViewById(R.id.ed_code);
        mVtVerify = view.findViewById(R.id.vt_verify);
        mBtnNext = view.findViewById(R.id.btn_next);

        // Posting defers the keyboard request until the field has been attached and laid out, so
        // it can take focus.
        mEdPhone.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(mEdPhone);
            }
        });

        // The label reads "change phone number" in change-phone mode and "next" in forgot-password
        // mode, and the title in initTitleBar follows the same flag.
        if (resetPhone) {
            mBtnNext.setText("修改手机号");
        } else {
            mBtnNext.setText("下一步");
        }


    }

    /**
     * The title comes from the same resetPhone switch. The back arrow delegates to the host
     * activity's back handling, and the status bar is drawn in the primary colour with alpha 0.
     */
    private void initTitleBar(View view) {
        //标题
        new ToolbarTitleUtils()
                .setTitle(resetPhone ? "修改手机号" : getString(R.string.forget_password))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .build(view);

        //状态栏
        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_next is the only view registered with this listener, so other ids fall through
            // without action.
            case R.id.btn_next:
                toFrogetPasswordResetNext();
                break;
        }
    }

    /**
     * 开始设置密码
     */
    private void toFrogetPasswordResetNext() {
        // The checks run in order and stop at the first failure, each showing one toast: empty
        // phone, phone failing the simple mobile pattern, empty code, then a code whose length is
        // not exactly 6. For example, code "12345" passes the emptiness check but fails the length
        // check, so no request is sent.
        if (TextUtils.isEmpty(mEdPhone.getText().toString())) {
            ToastUtils.showShort(getString(R.string.please_input_phone_number));
        } else if (!RegexUtils.isMobileSimple(mEdPhone.getText().toString())) {
            ToastUtils.showShort(getString(R.string.please_check_phone_number));
        } else if (TextUtils.isEmpty(mEdCode.getText().toString())) {
            ToastUtils.showShort(R.string.please_input_verify_code);
        } else if (6 != mEdCode.getText().toString().length()) {
            ToastUtils.showShort(R.string.please_check_verify_code);
        } else {
            final String phone = mEdPhone.getText().toString();
            final String code = mEdCode.getText().toString();
            toForgetPasswordRest(phone, code);
        }
    }

    /**
     * 获取验证码
     */
    @Override
    public boolean getVerifyClick() {
        boolean isSendCode = false;//校验通过并已发起请求
        // Only the phone is validated here. The return value tells VerifyTextView whether a
        // request went out; an empty phone shows a toast and returns false.
        if (TextUtils.isEmpty(mEdPhone.getText().toString())) {
            ToastUtils.showShort(getString(R.string.please_input_phone_number));
        } else if (!RegexUtils.isMobileSimple(mEdPhone.getText().toString())) {
            ToastUtils.showShort(getString(R.string.please_check_phone_number));
        } else {
            final String phone = mEdPhone.getText().toString();
            toGetVerifyCode(phone);
            // Focus moves to the code field as soon as the asynchronous request has been started,
            // not after it answers.
            mEdCode.requestFocus();
            isSendCode = true;
        }

        return isSendCode;
    }

    /**
     * 请求发送验证码
     *
     * @param phone
     */
    private void toGetVerifyCode(String phone) {
        HashMap<String, String> raw = new HashMap<>();
        raw.put("phone", phone);
        // The type is "1" in change-phone mode and "2" otherwise. Apart from the phone, it is the
        // only field that differs between the two modes.
        raw.put("type", resetPhone ? "1" : "2");
        // The map is serialized to a JSON string and posted raw. On success the response is only
        // logged and its tip message, extracted by JsonParser, is toasted.
        RetrofitUtils.postRaw()
                .url(getString(R.string.api_login_get_auth_code))
                .addBody(JSON.toJSONString(raw))
                .tag(this)
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        LogUtils.d(response);
                        ToastUtils.showShort(JsonParser.getTipMessage(response));
                    }
                });
    }

    /**
     * 校验验证码，成功后修改手机号或去重置密码
     *  @param phone
     * @param code
     */
    private void toForgetPasswordRest(final String phone, final String code) {

        HashMap<String, String> raw = new HashMap<>();
        raw.put("phone", phone);
        raw.put("code", code);
        // This fragment acts only in onSuccess, so the screen stays in place unless the verify
        // request succeeds.
        RetrofitUtils.postRaw()
                .url(getString(R.string.api_login_phone_verify_code))
                .addBody(JSON.toJSONString(raw))
                .tag(this)
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        LogUtils.json(response);
                        // The phone captured at validation time is passed on, not re-read from the
                        // field, so edits made during the request are ignored.
                        if (resetPhone) {
                            editPhone(phone);
                        } else {
                            startFragment(R.id.fragment, ForgetPasswordResetFragment.newInstance(phone));
                        }
                    }
                });
    }

    /**
     * Sends the new phone with the current userID from LoginModel. The map holds Object values so
     * the ID keeps the type getUserId returns in the JSON.
     */
    private void editPhone(final String phone) {
        HashMap<String, Object> raw = new HashMap<>();
        raw.put("phone", phone);
        raw.put("userID", LoginModel.getInstance().getUserId());
        RetrofitUtils.postRaw()
                .url("userInterface/v1/changeUserPhone")
                .addBody(JSON.toJSONString(raw))
                .tag(this)
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        LogUtils.json(response);
                        // The cached UserInfo is updated in place and stored back through
                        // setUserInfo, so LoginModel carries the new number before the screen
                        // closes.
                        LoginModel loginModel = LoginModel.getInstance();
                        UserInfo userInfo = loginModel.getUserInfo();

                        userInfo.setPhone(phone);

                        LoginModel.getInstance().setUserInfo(userInfo);
                        getBaseActivity().onBackPressed();
                    }

                });
    }

}
