/*
 * Shows the user's ID card and driving licence certification on two cards, and lets each card open
 * its upload form. The fields hold the latest status codes, numbers, names and error tips, and
 * initView draws both cards from them. onCreateView first draws the cards from the defaults.
 * loadCertification then fetches the server's data, fills the fields, copies both statuses into
 * the user info held by LoginModel, and redraws; onReVisible repeats that fetch.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;
import com.zenmetix.truckalliance.uitls.message_certification.MessageCertificationUtils;

import java.util.HashMap;

import retrofit2.Call;

public class MessageCertificationFragment extends BaseFragment {


    /**
     * A number or name is shown only when its card's status is 1 or 2. The error tips are passed
     * on whatever the status.
     */
    private String idNumber;
    private String idName;
    private String driverNumber;
    private String driverName;
    private String idErrorTip;
    private String driverErrorTip;
    /**
     * Both start at 0, so until the first response arrives both cards show blank number and name
     * fields.
     */
    private int iDCardCerf=0;
    private int driverCardCerf=0;

    public static MessageCertificationFragment newInstance() {

        Bundle args = new Bundle();

        MessageCertificationFragment fragment = new MessageCertificationFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_message_certification;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
        // The load runs after initView because the cards must already exist with their defaults;
        // the response only arrives later.
        loadCertification(view);
    }

    /** A form sent from here changes a status, so they are asked for again when shown again. */
    @Override
    protected void onReVisible() {
        loadCertification(getView());
    }

    private void loadCertification(final View view) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userID", LoginModel.getInstance().getUserId());
        RetrofitUtils.postRaw().url("userInterface/v1/myCertificationInfo").addBody(JSON.toJSONString(params)).build().execute(new CustomCallback(getContext(), true, true) {
            @Override
            protected void onSuccess(Call call, String response) {
                try {
                    JSONObject data = JSON.parseObject(response).getJSONObject("data");
                    // Either object may be missing, and each one that is present is handled by its
                    // own block.
                    JSONObject iDCardInfo = data.getJSONObject("IDCardInfo");
                    JSONObject driverCardInfo = data.getJSONObject("DriverCardInfo");
                    if (iDCardInfo!=null){
                        // Each block reads both statuses from its own student object. When both
                        // objects are present the driver block runs second, so its statuses are
                        // the ones kept.
                        JSONObject student = iDCardInfo.getJSONObject("student");
                        iDCardCerf = student.getIntValue("iDCardCerf");
                        driverCardCerf = student.getIntValue("driverCardCerf");
                        idName = iDCardInfo.getString("certification_Name");
                        idNumber = iDCardInfo.getString("certification_IDCard");
                        idErrorTip = iDCardInfo.getString("certification_Description");
                        // The user info is read, updated and written back, so both statuses are
                        // stored in LoginModel and not only in this fragment.
                        UserInfo userInfo=LoginModel.getInstance().getUserInfo();
                        userInfo.setIDCardCerf(iDCardCerf);
                        userInfo.setDriverCardCerf(driverCardCerf);
                        LoginModel.getInstance().setUserInfo(userInfo);
                    }

                    if (driverCardInfo!=null){
                        JSONObject student = driverCardInfo.getJSONObject("student");
                        iDCardCerf = student.getIntValue("iDCardCerf");
                        driverCardCerf = student.getIntValue("driverCardCerf");
                        driverName = driverCardInfo.getString("certification_Name");
                        driverNumber = driverCardInfo.getString("certification_DriverCardID");
                        driverErrorTip=driverCardInfo.getString("certification_Description");
                        UserInfo userInfo=LoginModel.getInstance().getUserInfo();
                        userInfo.setIDCardCerf(iDCardCerf);
                        userInfo.setDriverCardCerf(driverCardCerf);
                        LoginModel.getInstance().setUserInfo(userInfo);
                    }
                    // The redraw uses the view captured when the load was started.
                    initView(view);
                } catch (NullPointerException e) {
                    initView(view);
                }
            }
        });
    }

    /**
     * Each call builds both cards fresh from the fields, so it can safely run any number of times.
     */
    private void initView(View view) {
        LinearLayout includeId = view.findViewById(R.id.include_id);
        LinearLayout includeDrive = view.findViewById(R.id.include_driver);
        // For each card, the status picks the card's look, and the tip is passed even when it is
        // null.
        new MessageCertificationUtils()
                .setResCard(R.drawable.ic_message_certification_id_card)
                .setIsPass(iDCardCerf)
                .setWarring(idErrorTip)
                .setFirstTitle("身份证号码")
                .setFirstContent(iDCardCerf==1||iDCardCerf==2?idNumber:"")
                .setSecordTitle("姓名")
                .setSecordContent(iDCardCerf==1||iDCardCerf==2?idName:"")
                .setBtnString("认证信息")
                .setOnClickCertificationListener(new MessageCertificationUtils.OnClickCertification() {
                    @Override
                    public void onClickCertification() {
                        // Argument 0 opens the form for the ID card; the driving licence card
                        // below passes 1.
                        startFragment(R.id.fragment,MessageCertificationPostFragment.newInstance(0));
                    }
                })
                .build(includeId);
        new MessageCertificationUtils()
                .setResCard(R.drawable.ic_message_certification_drive_card)
                .setIsPass(driverCardCerf)
                .setWarring(driverErrorTip)
                .setFirstTitle("驾驶证号")
                .setFirstContent(driverCardCerf==1||driverCardCerf==2?driverNumber:"")
                .setSecordTitle("姓名")
                .setSecordContent(driverCardCerf==1||driverCardCerf==2?driverName:"")
                .setBtnString("认证信息")
                .setOnClickCertificationListener(new MessageCertificationUtils.OnClickCertification() {
                    @Override
                    public void onClickCertification() {
                        startFragment(R.id.fragment,MessageCertificationPostFragment.newInstance(1));
                    }
                })
                .build(includeDrive);
    }

    /**
     * Same title-bar setup as the other personal-centre fragments, with only the title string
     * changed.
     */
    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.message_certification))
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
}
