/*
 * Lets the user pick a sex value of 1 or 2 from two tappable rows and save it. The starting value
 * comes from the fragment argument. Each tap sets the field and redraws both rows so that the
 * matching one shows as checked. The toolbar's right action posts the value to the server, and on
 * success the cached UserInfo in LoginModel gets the value as a string before the screen pops
 * back.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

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
import com.zenmetix.truckalliance.uitls.personal_info.PersonalInfoSexUtils;

import java.util.HashMap;

import retrofit2.Call;

public class PersonalInfoEditSexFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Current selection: 0 for none, 1 for the man row, 2 for the woman row; any other argument
     * value leaves both rows unchecked.
     */
    private int sex;

    private LoginModel loginModel=LoginModel.getInstance();

    private FrameLayout includeMan;
    private FrameLayout includeWoman;

    private static final String BUNDLE_SEX = "sex";

    /**
     * Stored as an int under BUNDLE_SEX and read by getSex.
     */
    public static PersonalInfoEditSexFragment newInstance(int sex) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_SEX, sex);
        PersonalInfoEditSexFragment fragment = new PersonalInfoEditSexFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_personal_info_edit_sex;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        // getSex runs first because the row state drawn in initView and the save action both read
        // the field.
        getSex();
        initTitleBar(view);
        initView(view);
    }

    private void getSex() {
        // Relies on arguments being set, as newInstance does; a missing key defaults to 0, meaning
        // nothing is selected.
        sex = getArguments().getInt(BUNDLE_SEX, 0);
    }

    private void initView(View view) {
        includeMan = view.findViewById(R.id.include_man);
        includeWoman = view.findViewById(R.id.include_woman);
        includeWoman.setOnClickListener(this);
        includeMan.setOnClickListener(this);
        setDataToView();
    }

    /**
     * Rebuilds both rows from the current field; it is called once at start and again after every
     * tap.
     */
    private void setDataToView() {
        new PersonalInfoSexUtils()
                .setSexString("男")
                .setIsCheck(sex == 1)
                .build(includeMan);
        new PersonalInfoSexUtils()
                .setSexString("女")
                .setIsCheck(sex == 2)
                .build(includeWoman);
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
                        updateSex();
                    }
                })
                .build(view);
        new StatusBarUtils()
                .setColor(getContext(),R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    /**
     * Refuses to send while nothing is selected, so opening with 0 and pressing save without
     * tapping only shows the toast. Otherwise it posts userID and the int value to the same
     * changePersonInfo endpoint the name screen uses.
     */
    private void updateSex(){
        if (sex == 0) {
            ToastUtils.showShort("请选择性别");
        } else {
            HashMap<String, Object> parameter = new HashMap<>();
            parameter.put("userID", loginModel.getUserId());
            parameter.put("sex", sex);
            RetrofitUtils
                    .postRaw()
                    .url("userInterface/v1/changePersonInfo")
                    .addBody(JSON.toJSONString(parameter))
                    .tag(this)
                    .build()
                    .execute(new CustomCallback(getContext(), true, true) {
                        @Override
                        protected void onSuccess(Call call, String response) {
                            UserInfo userInfo=loginModel.getUserInfo();
                            // UserInfo holds sex as a string, so a selection of 2 is cached as
                            // "2".
                            userInfo.setSex(""+sex);
                            LoginModel.getInstance() .setUserInfo(userInfo);
                            ToastUtils.showShort("修改成功");
                            getBaseActivity().onBackPressed();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Taps from any other id leave sex unchanged, but the rows are still redrawn.
        switch (v.getId()) {
            case R.id.include_man:
                sex = 1;
                break;

            case R.id.include_woman:
                sex = 2;
                break;

            default:
                break;
        }
        setDataToView();
    }
}
