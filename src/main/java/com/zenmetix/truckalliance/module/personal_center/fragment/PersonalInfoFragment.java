/*
 * Shows the logged-in user's avatar, nickname, sex and birthday as four tappable rows, reading
 * each value from the UserInfo held by the shared LoginModel singleton. Tapping the avatar opens a
 * camera-or-gallery chooser. The square-cropped picture comes back through the TakePhotoCallback
 * methods, is uploaded, and the returned URL is then saved with a second profile-change request.
 * Picking a birthday sends a single profile-change request, while name and sex edits are handed to
 * separate fragments. After each successful update the cached UserInfo is changed and written back
 * to LoginModel before the matching row is redrawn.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.takephoto.TakePhotoCallback;
import com.pritevel.takephoto.TakePhotoUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.dialog.DatePickDialogHandler;
import com.zenmetix.truckalliance.dialog.TokePhotoDialogHandler;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;
import com.zenmetix.truckalliance.uitls.common.ui.TextTextArrowItemUtils;
import com.zenmetix.truckalliance.uitls.personal_info.PersonalInfoHeadUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Serves as the click listener for all four rows and as the callback that TakePhotoUtils reports
 * its result to.
 */
public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener, TakePhotoCallback {

    /**
     * Taken from the singleton once, but getUserInfo is called again on every read, so values
     * written back through setUserInfo are picked up on the next read.
     */
    private LoginModel loginModel;

    /**
     * Bound in initView and rebuilt by setDataToView, so they must be assigned before any redraw
     * or network callback touches them.
     */
    private RelativeLayout includeHead;
    private RelativeLayout includeName;
    private RelativeLayout includeSex;
    private RelativeLayout includeBirthday;

    public PersonalInfoFragment() {
        loginModel = LoginModel.getInstance();
    }

    /**
     * The arguments Bundle is empty; all data comes from LoginModel.
     */
    public static PersonalInfoFragment newInstance() {

        Bundle args = new Bundle();

        PersonalInfoFragment fragment = new PersonalInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_personal_info;
    }

    /**
     * The rows are filled inside initView, so UserInfo must already be available when the view is
     * created.
     */
    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
    }

    private void initView(View view) {
        includeHead = view.findViewById(R.id.include_personal_info_head);
        includeName = view.findViewById(R.id.include_personal_info_name);
        includeSex = view.findViewById(R.id.include_personal_info_sex);
        includeBirthday = view.findViewById(R.id.include_personal_info_birthday);

        includeHead.setOnClickListener(this);
        includeName.setOnClickListener(this);
        includeSex.setOnClickListener(this);
        includeBirthday.setOnClickListener(this);

        setDataToView();
    }

    /**
     * Redraws every row when the fragment becomes visible again, so values changed while it was
     * hidden, for example by the name or sex editors, are shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden)
            setDataToView();
    }

    private void setDataToView() {
        new PersonalInfoHeadUtils()
                .setImageUrl(loginModel.getUserInfo().getImageUrl())
                .buide(includeHead);

        // An empty or null name shows the not-set placeholder text instead of a blank row.
        String name = (TextUtils.isEmpty(loginModel.getUserInfo().getName()))
                ? "还未设置姓名"
                : loginModel.getUserInfo().getName();
        new TextTextArrowItemUtils()
                .setTitle("昵称")
                .setContent(name)
                .build(includeName);

        String sex;

        // Maps the stored sex code to a label: empty or "0" gives the not-set text, "1" gives
        // male, and any other value, such as "2", gives female.
        if(TextUtils.isEmpty(loginModel.getUserInfo().getSex())) {
            sex = "还未设置性别";
        } else {
            if(loginModel.getUserInfo().getSex().equals("0")) {
                sex = "还未设置性别";
            } else if (loginModel.getUserInfo().getSex().equals("1")) {
                sex = "男";
            } else {
                sex = "女";
            }
        }

        new TextTextArrowItemUtils()
                .setTitle("性别")
                .setContent(sex)
                .build(includeSex);

        // The birthday is stored in the age field as a date string, for example "1990-5-7" as
        // written by updateBirthday.
        String birthday = (TextUtils.isEmpty(loginModel.getUserInfo().getAge()))
                ? "还未设置出生日期"
                : loginModel.getUserInfo().getAge();
        new TextTextArrowItemUtils()
                .setTitle("出生日期")
                .setContent(birthday)
                .build(includeBirthday);
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.personal_info))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .build(view);

        // Colors the status bar area with the primary color at alpha 0.
        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    @Override
    public void onClick(View view) {
        // Sends each row's click to its action by view id; other ids are ignored.
        switch (view.getId()) {
            case R.id.include_personal_info_head:
                // 上传头像
                new TokePhotoDialogHandler()
                        .setListener(new TokePhotoDialogHandler.TokePhotoDialogListener() {
                            @Override
                            public void tokePhoto() {
                                TakePhotoUtils.getInstance()
                                        .with(getBaseActivity())
                                        .setTakePhotoCallback(PersonalInfoFragment.this)
                                        .captureWithSquareCrop();
                            }

                            @Override
                            public void chooseGallery() {
                                TakePhotoUtils.getInstance()
                                        .with(getBaseActivity())
                                        .setTakePhotoCallback(PersonalInfoFragment.this)
                                        .chooseGalleryWithSquareCrop();
                            }

                            @Override
                            public void cancel() {

                            }
                        }).showDialog(getContext());
                break;
            case R.id.include_personal_info_name:
                toEditName();
                break;
            case R.id.include_personal_info_sex:
                toEditSex();
                break;
            case R.id.include_personal_info_birthday:
                changeBirthday();
                break;
        }
    }

    /**
     * Passes the sex as an int code, defaulting to 0 when nothing is stored, which is the same
     * value setDataToView shows as not set.
     */
    private void toEditSex() {
        int sex = 0;
        if(!TextUtils.isEmpty(loginModel.getUserInfo().getSex())) {
            sex = Integer.parseInt(loginModel.getUserInfo().getSex());
        }
        startFragment(R.id.fragment, PersonalInfoEditSexFragment.newInstance(sex));
    }

    /**
     * When no name is stored, the placeholder text itself is passed to the editor as the current
     * name.
     */
    private void toEditName() {
        startFragment(R.id.fragment, PersonalInfoEditNameFragment.newInstance(
                TextUtils.isEmpty(loginModel.getUserInfo().getName())
                        ? "还未设置姓名"
                        : loginModel.getUserInfo().getName()
        ));
    }

    /**
     * Opens the date picker on the saved birthday, or on 2000-1-1 when none is saved.
     */
    private void changeBirthday() {

        int year = 2000;
        int month = 1;
        int day = 1;

        if(!TextUtils.isEmpty(loginModel.getUserInfo().getAge())) {
            Calendar cal = Calendar.getInstance();

            cal.setTime(TimeUtils.string2Date(loginModel.getUserInfo().getAge(), new SimpleDateFormat("yyyy-MM-dd")));
            year = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so one is added; a stored "1990-05-17" yields year
            // 1990, month 5 and day 17.
            month = cal.get(Calendar.MONTH) + 1;
            day = cal.get(Calendar.DAY_OF_MONTH);
        }

        new DatePickDialogHandler()
                .setDataTime(year, month, day)
                .setListener(new DatePickDialogHandler.DatePickListener() {
                    @Override
                    public void onDateSet(int year, int month, int day) {
                        // Concatenated without zero padding: picking 1990, 5, 7 produces
                        // "1990-5-7".
                        String birthday = year + "-" + month + "-" + day;
                        updateBirthday(birthday);
                    }
                }).build(getContext())
                .show();
    }

    /**
     * Fires once the cropped photo file is ready.
     */
    @Override
    public void takeSuccess(File file) {
        // 上传头像
        updateHead(file);
    }

    /**
     * A failed or cancelled capture is only logged; no row or server state changes.
     */
    @Override
    public void takeFail(String errorMessage) {
        LogUtils.d(errorMessage);
    }

    @Override
    public void takeCancel() {
        LogUtils.d("拍照取消");
    }

    /**
     * Returns a new map holding only userID on each call, so each request adds its own changed
     * field without keeping fields from earlier calls.
     */
    private HashMap getUpdateHashMap() {
        HashMap hashMap = new HashMap();
        hashMap.put("userID", loginModel.getUserId());
        return hashMap;
    }

    /**
     * Updates the avatar in two chained requests. It first uploads the file under the form field
     * "file" and reads data.url from the reply. It then posts that URL as imgUrl to the
     * profile-change endpoint. The cached UserInfo and the head row change only after the second
     * request succeeds.
     */
    private void updateHead(File file) {

        RetrofitUtils.upload()
                .url("userInterface/v1/upload")
                .addFiles("file", file)
                .tag(this)
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        LogUtils.json(response);
                        JSONObject dateJsonObject = JSON.parseObject(response).getJSONObject("data");
                        // An upload reply without a data object is reported with a toast, and no
                        // profile change is sent.
                        if(null == dateJsonObject) {
                            ToastUtils.showShort("图片上传失败");
                        } else {
                            String imageUrl = dateJsonObject.getString("url");
                            HashMap hashMap = getUpdateHashMap();
                            hashMap.put("imgUrl", imageUrl);
                            RetrofitUtils.postRaw()
                                    .url("userInterface/v1/changePersonInfo")
                                    .addBody(JSON.toJSONString(hashMap))
                                    .tag(this)
                                    .build()
                                    .execute(new CustomCallback(PersonalInfoFragment.this.getContext(), true, true) {
                                        @Override
                                        protected void onSuccess(Call call, String response) {
                                            // The UserInfo is updated and handed back to
                                            // LoginModel, so setDataToView and other readers see
                                            // the new image URL.
                                            UserInfo userInfo = loginModel.getUserInfo();
                                            userInfo.setImageUrl(imageUrl);
                                            LoginModel.getInstance().setUserInfo(userInfo);
                                            new PersonalInfoHeadUtils()
                                                    .setImageUrl(loginModel.getUserInfo().getImageUrl())
                                                    .buide(includeHead);
                                            ToastUtils.showShort("修改成功");
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Sends the new birthday under the key "age". On success it updates the cache and redraws only
     * the birthday row.
     */
    private void updateBirthday(String birthday) {
        HashMap hashMap = getUpdateHashMap();
        hashMap.put("age", birthday);
        RetrofitUtils.postRaw()
                .url("userInterface/v1/changePersonInfo")
                .addBody(JSON.toJSONString(hashMap))
                .tag(this)
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        UserInfo userInfo = loginModel.getUserInfo();
                        userInfo.setAge(birthday);
                        LoginModel.getInstance().setUserInfo(userInfo);
                        new TextTextArrowItemUtils()
                                .setTitle("出生日期")
                                .setContent(birthday)
                                .build(includeBirthday);
                        ToastUtils.showShort("修改成功");
                    }
                });
    }
}
