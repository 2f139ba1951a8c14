/*
 * Finishes registration by setting a password for the phone number that the previous step
 * verified. It reads the phone from the arguments bundle, checks the two password fields, and
 * posts the phone together with an MD5 digest of the password. On success it stores the returned
 * token and user id in the LoginModel singleton. It then fetches the user's profile, logs into IM
 * with the profile's password, and opens MainActivity. The order matters: saveLoginData must run
 * before loginIM, because loginIM reads the user id that saveLoginData has just stored in
 * LoginModel.
 */
package com.zenmetix.truckalliance.module.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.main.activity.MainActivity;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 注册 设置密码
 */
public class RegisterSetPasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * This key is shared by newInstance, which writes the phone, and toSetPassword, which reads it
     * back.
     */
    private static String BUNDLE_PHONE = "phone";


    private EditText mEdPassword1;
    private EditText mEdPassword2;
    private Button mBtnAffirm;


    /**
     * A null phone is stored as is, and it would later be sent as the phone value in the register
     * request.
     */
    public static RegisterSetPasswordFragment newInstance(@Nullable String phone) {

        Bundle args = new Bundle();
        args.putString(BUNDLE_PHONE, phone);
        RegisterSetPasswordFragment fragment = new RegisterSetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_set_password;
    }

    /**
     * initView must come before initListener, which sets a listener on the button that initView
     * looks up.
     */
    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {


        initTitleBar(view);
        initView(view);
        initListener();
    }

    private void initListener() {
        mBtnAffirm.setOnClickListener(this);
    }



    private void initView(View view) {
        mEdPassword1 = view.findViewById(R.id.ed_password);
        mEdPassword2 = view.findViewById(R.id.ed_password_2);
        mBtnAffirm = view.findViewById(R.id.btn_affirm);

        mEdPassword1.setHint(R.string.please_input_password);
        mEdPassword2.setHint(R.string.please_check_password);
        mBtnAffirm.setText(R.string.affirm);
        // Deferred with post so the keyboard is shown only after the field is attached and laid
        // out.
        mEdPassword1.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(mEdPassword1);
            }
        });
    }


    private void initTitleBar(View view){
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
        switch (view.getId()){
            case R.id.btn_affirm:
                toSetPassword();
                break;
            default:
                break;
        }
    }

    /**
     * 设置密码
     */
    private void toSetPassword(){

        // The checks stop at the first failure in this order: both fields filled, each at least 8
        // characters, then both equal. For example, "abcd1234" and "abcd1235" pass the length
        // checks but fail the equality check.
        if (TextUtils.isEmpty(mEdPassword1.getText().toString())){
            ToastUtils.showShort(R.string.please_input_password);
            return;
        }
        if (TextUtils.isEmpty(mEdPassword2.getText().toString())){
            ToastUtils.showShort(R.string.please_input_check_password);
            return;
        }
        if (mEdPassword1.getText().toString().length() < 8){
            ToastUtils.showShort(R.string.please_input_8_password);
            return;
        }
        if (mEdPassword2.getText().toString().length() < 8){
            ToastUtils.showShort(R.string.please_input_8_password);
            return;
        }

        if (!mEdPassword1.getText().toString().equals(mEdPassword2.getText().toString())){
            ToastUtils.showShort(R.string.passwrod_different);
            return;
        }

        // Arguments are null only if the fragment was built without newInstance; in that case the
        // request is skipped and only a log line is written.
        if (getArguments() == null){
            LogUtils.e("getArguments is null ");
            return;
        }
        String phone = getArguments().getString(BUNDLE_PHONE);
        // The request carries the lowercase 32-character hex MD5 digest instead of the typed text,
        // so "abcd1234" is sent as its digest string.
        String password = EncryptUtils.encryptMD5ToString(mEdPassword1.getText().toString()).toLowerCase();

        toRequestSetPassword(phone, password);

        // The keyboard is hidden as soon as the request is dispatched, before any response
        // arrives.
        KeyboardUtils.hideSoftInput(mBtnAffirm);
    }

    private void toRequestSetPassword(String phone, String password){
        final Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        RetrofitUtils.postRaw()
                .url(getString(R.string.api_login_register))
                .addBody(JSON.toJSONString(map))
                .tag(this)
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        LogUtils.json(response);
                        ToastUtils.showShort(JsonParser.getTipMessage(response));
                        // saveLoginData must finish before loginIM, because loginIM reads the user
                        // id that saveLoginData puts into LoginModel.
                        saveLoginData(response);
                        loginIM();

                    }
                });
    }

    /**
     * 登陆IM
     */
    private void loginIM(){
        final Map<String, Object> map = new HashMap<>();
        // The user id comes from LoginModel, where saveLoginData has just stored it from the
        // register response.
        map.put("userID", LoginModel.getInstance().getUserId());
        RetrofitUtils.postRaw()
                .url("userInterface/v1/getUserInfo")
                .addBody(JSON.toJSONString(map))
                .tag(this)
                .build()
                .execute(new CustomCallback(getContext(), false, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        // The "data" object is turned back into a string and parsed again so that
                        // fastjson binds it to UserInfo.
                        String data = jsonObject.getJSONObject("data").toString();
                        UserInfo userInfo = JSON.parseObject(data, UserInfo.class);
                        LoginModel.getInstance().setUserInfo(userInfo);

                        // The IM user name is the numeric user id as a string, so id 1024 becomes
                        // "1024". The password comes from the fetched profile, not from the one
                        // typed in this fragment.
                        String userName = ""+ LoginModel.getInstance().getUserId();
                        String password = LoginModel.getInstance().getUserInfo().getPassWord();
                        IMUtils.loginIM(userName, password);
                        // toMainActivity is called right after IMUtils.loginIM returns.
                        toMainActivity();
                    }
                });
    }


    /**
     * Finishing the host activity removes the registration screens from the back stack, so
     * pressing back in MainActivity does not return here.
     */
    private void toMainActivity(){
        MainActivity.start(getBaseActivity());
        getBaseActivity().finish();

    }

    /**
     * 保存登陆数据
     */
    private void saveLoginData(String response){
        // The response is read as {"data":{"token":...,"user":{"iD":...}}}, and the user id key
        // must be spelled exactly "iD". The token and id are handed to LoginModel together through
        // loginIn.
        JSONObject jsonObject = JSON.parseObject(response);
        JSONObject data = jsonObject.getJSONObject("data");
        JSONObject user = data.getJSONObject("user");
        String token = data.getString("token");
        Long userId = user.getLong("iD");
        LoginModel.getInstance().loginIn(token, userId);
    }
}
