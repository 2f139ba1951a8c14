/*
 * Lets the user enter and confirm a new password for a phone number passed in through the
 * arguments, then posts the phone and the lowercase MD5 hex of the password to the reset endpoint.
 * toSetPassword validates the input and gates the request, and toResetPassword handles the reply.
 * If LoginModel holds a UserInfo, a non-cancelable dialog asks for a fresh login. On confirm it
 * logs out, opens LoginActivity, finishes every managed activity and clears the IM login flag.
 * Otherwise it calls popBackThisAndTop with ForgetPasswordFragment.class.
 */
package com.zenmetix.truckalliance.module.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.dialog.TipDialogHandler;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.login.activity.LoginActivity;
import com.zenmetix.truckalliance.uitls.common.activity_manager.ActivityManager;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.HashMap;

import retrofit2.Call;

public class ForgetPasswordResetFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Key for the phone number, written by newInstance and read back in toSetPassword.
     */
    private static String BUNDLE_PHONE = "phone";

    private EditText mEdPassword1;
    private EditText mEdPassword2;
    private Button mBtnAffirm;

    /**
     * In the shown flow, the phone is the one ForgetPasswordFragment has just verified with a
     * code.
     */
    public static ForgetPasswordResetFragment newInstance(String phone) {

        Bundle args = new Bundle();
        args.putString(BUNDLE_PHONE, phone);

        ForgetPasswordResetFragment fragment = new ForgetPasswordResetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_set_password;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
        initListener();
    }

    private void initListener() {
        mBtnAffirm.setOnClickListener(this);
    }

    /**
     * Hints and button text are assigned in code, so they override whatever the shared
     * fragment_set_password layout declares.
     */
    private void initView(View view) {
        mEdPassword1 = view.findViewById(R.id.ed_password);
        mEdPassword2 = view.findViewById(R.id.ed_password_2);
        mBtnAffirm = view.findViewById(R.id.btn_affirm);
        mEdPassword1.setHint(R.string.please_input_password);
        mEdPassword2.setHint(R.string.please_check_password);
        mBtnAffirm.setText(R.string.finish);

        // Deferred with post so the keyboard opens for the first field once the view is attached.
        mEdPassword1.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(mEdPassword1);
            }
        });
    }

    private void initTitleBar(View view) {
        //标题
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.reset_password))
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
            case R.id.btn_affirm:
                toSetPassword();
                break;
        }
    }

    private void toSetPassword() {
        // The checks run in order and the first failure toasts and stops: first field empty,
        // second field empty, first shorter than 8, second shorter than 8, then a mismatch. For
        // example, "abc12345" and "abc1234" fail on the second field's length before any
        // comparison.
        if (TextUtils.isEmpty(mEdPassword1.getText().toString())) {
            ToastUtils.showShort(R.string.please_input_password);
        } else if (TextUtils.isEmpty(mEdPassword2.getText().toString())) {
            ToastUtils.showShort(R.string.please_input_check_password);
        } else if (mEdPassword1.getText().toString().length() < 8) {
            ToastUtils.showShort(R.string.please_input_8_password);
        } else if (mEdPassword2.getText().toString().length() < 8) {
            ToastUtils.showShort(R.string.please_input_8_password);
        } else if (!mEdPassword1.getText().toString().equals(mEdPassword2.getText().toString())) {
            ToastUtils.showShort(R.string.passwrod_different);
        } else {
            // Without arguments there is no phone to reset, so the request is skipped and only an
            // error log is written.
            if (getArguments() == null) {
                LogUtils.e("getArguments is null ");
                return;
            }
            final String phone = getArguments().getString(BUNDLE_PHONE);
            // This is the same MD5-hex-then-lowercase step LoginFragment applies before logging
            // in, so both requests send the password in one form.
            final String password = EncryptUtils.encryptMD5ToString(mEdPassword1.getText().toString()).toLowerCase();
            toResetPassword(phone, password);
        }
    }

    /**
     * 重置密码
     *
     * @param phone    phone
     * @param password password
     */
    private void toResetPassword(final String phone, final String password) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("password", password);
        RetrofitUtils.postRaw()
                .url(getString(R.string.api_login_reset_pwd))
                .addBody(JSON.toJSONString(hashMap))
                .tag(this)
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        LogUtils.json(response);
                        ToastUtils.showShort(JsonParser.getTipMessage(response));
                        // A cached UserInfo decides which exit path is taken after a successful
                        // reset.
                        UserInfo userInfo = LoginModel.getInstance().getUserInfo();
                        if (userInfo != null) {
                            new TipDialogHandler()
                                    .setMessage("修改成功请重新登录")
                                    .setPosition("确定", new TipDialogHandler.OnTipDialogListener() {
                                        @Override
                                        public void onClick() {
                                            // The local session is cleared before LoginActivity
                                            // starts and the other activities are finished.
                                            // Resetting the IM flag means the next successful
                                            // login runs IM login again.
                                            LoginModel.getInstance().loginOut();
                                            LoginActivity.start(getBaseActivity());
                                            ActivityManager.finishAll();
                                            //释放im 重新登录
                                            IMUtils.isLogin = false;
                                        }
                                    })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .showDialog(getContext());
                        } else {
                            toBackLogin();
                        }
                    }
                });
    }

    /**
     * Hands ForgetPasswordFragment.class to the base popBackThisAndTop helper; this path is used
     * when no UserInfo is cached.
     */
    private void toBackLogin() {
        popBackThisAndTop(ForgetPasswordFragment.class);
    }
}
