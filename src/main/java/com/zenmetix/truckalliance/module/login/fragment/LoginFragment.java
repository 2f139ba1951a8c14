/*
 * Validates a phone and a password, then posts the phone with the lowercase MD5 hex of the
 * password. On success it stores the token and user ID in LoginModel, finishes the host activity,
 * logs into IM and fetches the user profile to cache as UserInfo. The forgot-password and
 * no-account links open ForgetPasswordFragment in forgot-password mode or RegisterFragment in the
 * same container. A runnable shows the keyboard 300 ms after the views are set up and is removed
 * in onDestroyView.
 */
package com.zenmetix.truckalliance.module.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.HashMap;

import retrofit2.Call;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEdPhone;
    private EditText mEdPassword;
    private TextView mTvNoAccount;
    private TextView mTvForgetPassword;
    private Button mBtnLoginIn;
    /**
     * Kept as a field so the exact instance posted in initView can be removed in onDestroyView.
     * Otherwise a pending call could still run after the view is gone.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            KeyboardUtils.showSoftInput(mEdPhone);
        }
    };


    /**
     * The arguments bundle is empty, because this screen takes no parameters.
     */
    public static LoginFragment newInstance() {

        Bundle args = new Bundle();

        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_login;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
        initListener();
        // Only logs the current login state; nothing here branches on it.
        LogUtils.d(LoginModel.getInstance().isLogin());

    }

    private void initTitleBar(View view) {
        //标题
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.login_in))
                .build(view);
        //状态栏
        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    private void initView(View view) {
        mEdPhone =  view.findViewById(R.id.et_phone);
        mEdPassword =  view.findViewById(R.id.ed_password);
        mTvNoAccount =  view.findViewById(R.id.tv_no_account);
        mTvForgetPassword =  view.findViewById(R.id.tv_forget_password);
        mBtnLoginIn =  view.findViewById(R.id.btn_login_in);
        // Waits 300 ms after setup before showing the keyboard for the phone field.
        mEdPhone.postDelayed(runnable, 300);


    }

    private void initListener() {
        mTvNoAccount.setOnClickListener(this);
        mTvForgetPassword.setOnClickListener(this);
        mBtnLoginIn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_in:
                toLoginIn();
                break;
            case R.id.tv_forget_password:
                toForgetPassword();
                break;
            case R.id.tv_no_account:
                toNoAccount();
                break;
            default:
                break;
        }
    }

    /**
     * 登录
     */
    private void toLoginIn() {
        // The order differs from the other screens: password length is checked before phone
        // format. For example, phone "123" with a 7-character password gets the 8-character toast,
        // not the phone-format toast.
        if (TextUtils.isEmpty(mEdPhone.getText().toString())) {
            ToastUtils.showShort(R.string.please_input_phone_number);
        } else if (TextUtils.isEmpty(mEdPassword.getText().toString())) {
            ToastUtils.showShort(getString(R.string.please_input_password));
        } else if (mEdPassword.getText().toString().length() < 8){
            ToastUtils.showShort(R.string.please_input_8_password);
        }else if (!RegexUtils.isMobileSimple(mEdPhone.getText().toString())) {
            ToastUtils.showShort(R.string.please_check_phone_number);
        } else {
            //网络请求登录
            final String phone = mEdPhone.getText().toString();
            // The same lowercase MD5 hex form that ForgetPasswordResetFragment sends when it
            // resets the password.
            final String password = EncryptUtils.encryptMD5ToString(mEdPassword.getText().toString()).toLowerCase();
            loginIn(phone, password);
            // The keyboard hides right after the asynchronous request starts, without waiting for
            // the reply.
            KeyboardUtils.hideSoftInput(mBtnLoginIn);
        }
    }

    /**
     * 登录网络
     *
     * @param phone phone
     */
    private void loginIn(final String phone, final String password) {
        HashMap<String, String> raw = new HashMap<>();
        raw.put("phone", phone);
        raw.put("password", password);
        RetrofitUtils.postRaw()
                .url(getString(R.string.api_login_login))
                .addBody(JSON.toJSONString(raw))
                .tag(this)
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        LogUtils.json(response);
                        ToastUtils.showShort(JsonParser.getTipMessage(response));
                        // saveLoginData must run first, because IMUtils.loginIM and the profile
                        // request both read the user ID it stores in LoginModel.
                        saveLoginData(response);
                        toMainActivity();
                        // IM login receives the user ID as a string and the already hashed
                        // password, not the raw text.
                        IMUtils.loginIM(LoginModel.getInstance().getUserId()+"",password);
                        HashMap<String ,Object> hashMap = new HashMap<>();
                                hashMap.put("userID", LoginModel.getInstance().getUserId());
                        // Follow-up profile request. Its success parses the data object into
                        // UserInfo and caches it in LoginModel, which the change-phone and reset
                        // flows read later.
                        RetrofitUtils.postRaw()
                                .url("userInterface/v1/getUserInfo")
                                .addBody(JSON.toJSONString(hashMap))
                                .tag(this)
                                .build()
                                .execute(new CustomCallback(getContext(),false,true) {
                                    @Override
                                    protected void onSuccess(Call call, String response) {
                                        UserInfo userInfo = JSON.parseObject(JSON.parseObject(response).getJSONObject("data").toString(), UserInfo.class);
                                        LoginModel.getInstance().setUserInfo(userInfo);


                                    }
                                });
                    }
                });
    }

    /**
     * 跳转到首页
     */
    private void toMainActivity() {

        // Only finishes the host activity, so the activity beneath it in the task comes back to
        // the front.
        getBaseActivity().finish();
    }

    /**
     * 保存登录数据
     *
     * @param response response
     */
    private void saveLoginData(String response) {
        // Expects a reply shaped like {"data":{"token":…,"user":{"iD":…}}}. The keys are
        // case-sensitive, so "iD" must match exactly.
        JSONObject jsonData = JSON.parseObject(response).getJSONObject("data");
        JSONObject jsonUser = jsonData.getJSONObject("user");
        LoginModel.getInstance().loginIn(jsonData.getString("token"), jsonUser.getLong("iD"));
    }

    /**
     * 忘记密码
     */
    private void toForgetPassword() {
        // false opens the fragment in forgot-password mode rather than change-phone mode.
        startFragment(R.id.fragment, ForgetPasswordFragment.newInstance(false));
    }

    /**
     * 还没有账号
     */
    private void toNoAccount() {
        startFragment(R.id.fragment, RegisterFragment.newInstance());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels the delayed keyboard runnable if the view is destroyed within the 300 ms window.
        mEdPhone.removeCallbacks(runnable);
    }
}
