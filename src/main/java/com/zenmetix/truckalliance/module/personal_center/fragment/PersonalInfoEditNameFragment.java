/*
 * Lets the user change their display name. The current name arrives as a fragment argument and is
 * shown as the input's hint, and the toolbar's right action sends the trimmed text to the server.
 * On success the name is written into the shared UserInfo held by LoginModel and the screen pops
 * back, so screens that read LoginModel see the new name.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.HashMap;

import retrofit2.Call;

public class PersonalInfoEditNameFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the current name and getName reads it back.
     */
    private static final String BUNDLE_NAME = "name";
    private EditText   etName;
    private String     name;
    private LoginModel loginModel=LoginModel.getInstance();

    public static PersonalInfoEditNameFragment newInstance(String name) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_NAME, name);
        PersonalInfoEditNameFragment fragment = new PersonalInfoEditNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_personal_info_edit_name;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        // getName must run before initView because the hint is taken from the field it sets.
        getName();
        initTitleBar(view);
        initView(view);
    }

    private void initView(View view){
        etName = view.findViewById(R.id.et_name);
        // The old name is only a hint, so the field starts empty and leaving it untouched counts
        // as empty input.
        etName.setHint(name);
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.nickname))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setRightString("完成")
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toEditName();
                    }
                })
                .build(view);
        new StatusBarUtils()
                .setColor(getContext(),R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    /**
     * Whitespace-only input is rejected with a toast; otherwise the trimmed text is sent, so "
     * abc " is saved as "abc".
     */
    private void toEditName() {
        if(TextUtils.isEmpty(etName.getText().toString().trim())){
            ToastUtils.showShort(R.string.please_input_nickname);
        }else{
            updateName(etName.getText().toString().trim());
        }
    }

    /**
     * Posts userID and name to changePersonInfo. The parameter shadows the field, so the new
     * value, not the hint, is what goes into the cache.
     */
    private void updateName(final String name){
        HashMap<String, Object> parameter=new HashMap<>();
        parameter.put("userID",loginModel.getUserId());
        parameter.put("name",name);
        RetrofitUtils
                .postRaw()
                .url("userInterface/v1/changePersonInfo")
                .addBody(JSON.toJSONString(parameter))
                .tag(this)
                .build()
                .execute(new CustomCallback(getContext(),true,true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        // Changes the cached UserInfo in place and stores it back rather than
                        // fetching it again from the server.
                        UserInfo userInfo=loginModel.getUserInfo();
                        userInfo.setName(name);
                        LoginModel.getInstance().setUserInfo(userInfo);
                        ToastUtils.showShort("修改成功");
                        getBaseActivity().onBackPressed();
                    }
                });
    }

    /**
     * With no arguments the hint is empty; a Bundle without the key yields null instead.
     */
    private void getName() {
        if (getArguments() == null)
            name = "";
        else
            name = getArguments().getString(BUNDLE_NAME);
    }

}
