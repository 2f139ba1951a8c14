/*
 * Runs the first step of phone registration. It collects a phone number and a verification code,
 * asks the server to send that code, and then has the server check the phone and code together.
 * The VerifyTextView calls getVerifyClick to request a code. Button and agreement-text clicks go
 * through onClick. Only after the server accepts the code does the fragment move on to
 * RegisterSetPasswordFragment, passing along the phone number alone.
 */
package com.zenmetix.truckalliance.module.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.module.web.activity.WebActivity;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;
import com.zenmetix.truckalliance.widget.VerifyTextView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class RegisterFragment extends BaseFragment implements View.OnClickListener,VerifyTextView.GetVerifyListener {


    private EditText mEdPhone;
    private EditText mEdCode;
    private VerifyTextView mVtVerify;
    private CheckBox mCbAgreement;
    private TextView mTvAgreement;
    private Button mBtnNext;

    /**
     * The arguments bundle stays empty because nothing in this fragment reads its arguments, so
     * this is equivalent to calling the constructor directly.
     */
    public static RegisterFragment newInstance() {
        Bundle args = new Bundle();
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_register;
    }

    /**
     * initView must run before initListener, because initListener calls methods on the view fields
     * that initView assigns; swapping them would throw a NullPointerException.
     */
    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);

        initListener();
    }

    private void initListener() {
        mVtVerify.setGetVerifyListener(this);
        mTvAgreement.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
    }

    private void initView(View view) {
        mEdPhone = view.findViewById(R.id.et_phone);
        mEdCode = view.findViewById(R.id.ed_code);
        mVtVerify = view.findViewById(R.id.vt_verify);
        mCbAgreement = view.findViewById(R.id.cb_register);
        mTvAgreement = view.findViewById(R.id.tv_register_tip);
        mBtnNext = view.findViewById(R.id.btn_next);


        // Posting defers showing the soft keyboard until the view has been attached and laid out;
        // during onCreateView the field is not yet on screen.
        mEdPhone.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(mEdPhone);
            }
        });
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.register))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .build(view);

        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    @Override
    public void onClick(View view) {
        // Only the two ids registered in initListener reach this switch; the VerifyTextView
        // reports through getVerifyClick instead.
        switch (view.getId()){
            case R.id.btn_next:
                toRegisterNext();
                break;

            case R.id.tv_register_tip:
                toWatchRegisterAgreement();
                break;

            default:
                break;
        }
    }

    /**
     * 注册下一步
     */
    private void toRegisterNext(){
        // Each check shows a toast and returns at its first failure, so the user sees one problem
        // at a time, in this order: empty phone, malformed phone, empty code, wrong code length,
        // unchecked agreement. For example, "12345" passes the empty check but stops at the
        // isMobileSimple check.
        if (TextUtils.isEmpty(mEdPhone.getText().toString())){
            ToastUtils.showShort(getString(R.string.please_input_phone_number));
            return;
        }

        if (!RegexUtils.isMobileSimple(mEdPhone.getText().toString())){
            ToastUtils.showShort(getString(R.string.please_check_phone_number));
            return;
        }

        if (TextUtils.isEmpty(mEdCode.getText().toString())){
            ToastUtils.showShort(R.string.please_input_verify_code);
            return;
        }

        // The code must be exactly six characters long. Only the length is checked, so "12345" and
        // "1234567" are rejected here, while any six characters go on to the server.
        if (6 != mEdCode.getText().toString().length()){
            ToastUtils.showShort(R.string.please_check_verify_code);
            return;
        }

        // The agreement checkbox is checked last, so an invalid phone or code is reported before a
        // missing agreement.
        if (!mCbAgreement.isChecked()){
            ToastUtils.showShort(R.string.please_affirm_register_agreement);
            return;
        }

        String phone = mEdPhone.getText().toString();
        String code = mEdCode.getText().toString();
        // Navigation does not happen here; it waits for the server to accept the phone and code
        // pair in toRegisterSetPassword.
        toRegisterSetPassword(phone, code);



    }

    /**
     * 获取验证码
     */
    @Override
    public boolean getVerifyClick() {
        // Repeats the same two phone checks as toRegisterNext. It returns false without sending
        // anything when a check fails, and returns true only after a code request has been sent.
        if (TextUtils.isEmpty(mEdPhone.getText().toString())){
            ToastUtils.showShort(getString(R.string.please_input_phone_number));
            return false;
        }

        if (!RegexUtils.isMobileSimple(mEdPhone.getText().toString())){
            ToastUtils.showShort(getString(R.string.please_check_phone_number));
            return false;
        }
        String phone = mEdPhone.getText().toString();
        toGetVerifyCode(phone);
        // Moves focus to the code field so the user can type the code as soon as it arrives.
        mEdCode.requestFocus();

        return true;
    }

    /**
     * 请求获取验证码
     */
    private void toGetVerifyCode(String phone){
        // The JSON body carries the phone and a fixed type value of "1"; the success callback only
        // shows the server's tip message.
        final Map<String, String> raw = new HashMap<>();
        raw.put("phone", phone);
        raw.put("type", "1");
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
     * 注册设置密码
     */
    private void toRegisterSetPassword(final String phone, String code){
        // The phone is final so the callback can hand it to the next fragment. The code is sent
        // here and is not passed any further.
        final Map<String, String> raw = new HashMap<>();
        raw.put("phone", phone);
        raw.put("code", code);
        RetrofitUtils.postRaw()
                .url(getString(R.string.api_login_phone_verify_code))
                .addBody(JSON.toJSONString(raw))
                .tag(this)
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        LogUtils.json(response);
                        // The phone is the only state carried into the password step, through
                        // RegisterSetPasswordFragment's arguments bundle.
                        startFragment(R.id.fragment, RegisterSetPasswordFragment.newInstance(phone));

                    }
                });
    }

    /**
     * 浏览注册协议
     */
    private void toWatchRegisterAgreement(){
        // Opens the registration agreement page in WebActivity, using a fixed Chinese title.
        WebActivity.start(getBaseActivity(), "注册协议", "http://agreement.example/page");
    }
}
