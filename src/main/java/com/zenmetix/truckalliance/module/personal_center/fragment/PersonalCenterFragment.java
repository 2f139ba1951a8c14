/*
 * Shows the logged-in user's profile header and a column of menu rows, and routes taps on them to
 * child fragments. After the view is created, a post to the view's queue fetches user info from
 * the server. If LoginModel already holds cached info, the rows are drawn from it first, then
 * drawn again when the response replaces the cache. initView both binds the rows and fills them
 * from LoginModel's user info, so it runs only once that info is non-null, and onHiddenChanged
 * reruns it when the fragment is shown again. The raw response body is kept in detail and handed
 * to the VIP center screen.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.chat.fragment.RecentChatFragment;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;
import com.zenmetix.truckalliance.uitls.personal_center.PersonalCenterHeadUtils;
import com.zenmetix.truckalliance.uitls.personal_center.PersonalCenterItemUtils;

import java.util.HashMap;

import retrofit2.Call;

public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {
    private  RelativeLayout mRlHeadRoot;
    private  RelativeLayout mRlRecentChatRoom;
    private  RelativeLayout mRlRecentChat;
    private  RelativeLayout mRlMyPost;
    private  RelativeLayout mRlMyMessage;
    private  RelativeLayout mRlVipCenter;
    private  RelativeLayout mRlMessageCertification;
    private  RelativeLayout mRlMore;
    private  RelativeLayout mRlSafeSetting;
    /**
     * Shared singleton holding the user ID and the cached UserInfo; all three screens here read
     * and write the same instance, which is how a name or sex saved elsewhere reaches these rows.
     */
    private LoginModel     loginModel=LoginModel.getInstance();
    /**
     * Raw JSON text of the last successful getUserInfo response; it stays null until one arrives,
     * and toVipCenter does nothing while it is empty.
     */
    private String detail;
    /**
     * Root view kept from onCreateView so the network callback and onHiddenChanged can rebuild the
     * rows later.
     */
    private View view;
    private SPUtils loactionSpUtils;

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        this.view = view;
        initTitleBar(view);
        // Runs getUserInfo on a later pass of the view's message queue rather than inside
        // onCreateView, after the title bar has been set up.
        view.post(new Runnable() {
            @Override
            public void run() {
                getUserInfo();
            }
        });
    }

    /**
     * Passes an empty Bundle; the fragment reads no arguments.
     */
    public static PersonalCenterFragment newInstance() {
        Bundle bundle = new Bundle();
        PersonalCenterFragment fragment = new PersonalCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_personal_center;
    }

    /**
     * Redraws the rows whenever the fragment is shown again with user info cached, so edits made
     * on child screens and the current IMUtils.RECENT_COUNT appear without another request.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden && loginModel.getUserInfo()!=null) {
            initView(view);
        }
    }

    private void getUserInfo(){
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("userID", LoginModel.getInstance().getUserId());
        // With cached info the screen is drawn at once and redrawn when the fresh response lands,
        // so content shows before the network returns.
        if(LoginModel.getInstance().getUserInfo()!=null){
            initView(view);
        }
        RetrofitUtils
                .postRaw()
                .url("userInterface/v1/getUserInfo")
                .addBody(JSON.toJSONString(parameter))
                .tag(this)
                .build()
                .execute(new CustomCallback(getBaseActivity(), LoginModel.getInstance().getUserInfo() == null,true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        detail=response;
                        // Only the data object of the response envelope is mapped to UserInfo; a
                        // body of {"data":{...}} yields the inner object, which replaces the
                        // shared cache before the rows are redrawn.
                        JSONObject json = JSON.parseObject(response);
                        String data = json.getJSONObject("data").toString();
                        UserInfo userInfo = JSON.parseObject(data, UserInfo.class);
                        LoginModel.getInstance().setUserInfo(userInfo);
                        initView(view);
                    }
        });
    }

    /**
     * Looks up the nine rows, makes this fragment their click listener, and fills each one through
     * the header and item builders. It reads loginModel's user info with no null check, so callers
     * invoke it only after that info exists; calling it again just looks up the same views and
     * overwrites their content.
     */
    private void initView(View view){
        mRlHeadRoot = view.findViewById(R.id.include_head_root);
        mRlRecentChatRoom = view.findViewById(R.id.include_recent_chat_room);
        mRlRecentChat = view.findViewById(R.id.include_recent_chat);
        mRlMyPost = view.findViewById(R.id.include_my_post);
        mRlMyMessage = view.findViewById(R.id.include_my_message);
        mRlVipCenter = view.findViewById(R.id.include_vip_center);
        mRlMessageCertification = view.findViewById(R.id.include_message_certification);
        mRlMore = view.findViewById(R.id.include_more);
        mRlSafeSetting = view.findViewById(R.id.include_safe_setting);
        mRlHeadRoot.setOnClickListener(this);
        mRlRecentChatRoom.setOnClickListener(this);
        mRlRecentChat.setOnClickListener(this);
        mRlMyPost.setOnClickListener(this);
        mRlMyMessage.setOnClickListener(this);
        mRlVipCenter.setOnClickListener(this);
        mRlMessageCertification.setOnClickListener(this);
        mRlMore.setOnClickListener(this);
        mRlSafeSetting.setOnClickListener(this);
        //设置数据
        String name="";

        if(TextUtils.isEmpty(loginModel.getUserInfo().getName()))
        name="还未设置姓名";
        else
        name=loginModel.getUserInfo().getName();
        // The address is the city and district strings from the "location" SharedPreferences file
        // joined directly, so city X and district Y give "XY"; when both are missing the result is
        // empty and a placeholder is shown.
        loactionSpUtils=SPUtils.getInstance("location");
        String address=loactionSpUtils.getString("city")+loactionSpUtils.getString("district");
        if(TextUtils.isEmpty(address))address="还未设置地址";

        // VIP status is decided by an exact string match on the isVIP field.
        boolean isVip =loginModel.getUserInfo().getIsVIP().equals("会员");

        // Only members pass their VIP level to the header; non-members pass 0, which the existing
        // note marks as an ordinary user.
        new PersonalCenterHeadUtils()
                .setIsVip(isVip==false?0:loginModel.getUserInfo().getvIPLevel())//(VIP等级，0为普通用户)
                .setImageHeadUrl(loginModel.getUserInfo().getImageUrl())
                .setName(name)
                .setAddress(address)
                .build(mRlHeadRoot);

        new PersonalCenterItemUtils()
                .setImageIcon(R.drawable.ic_personal_recent_chat_room)
                .setTitle(getString(R.string.recent_chat_room))
                .setTip("")
                .build(mRlRecentChatRoom);

        // The tip and its colour come from IMUtils.RECENT_COUNT at draw time: 0 gives gray text
        // with no-messages wording, while 3 gives red text containing the count 3.
        new PersonalCenterItemUtils()
                .setImageIcon(R.drawable.ic_personal_recent_chat)
                .setTitle(getString(R.string.recent_chat))
                .setTipColor(IMUtils.RECENT_COUNT==0?R.color.colorGray:R.color.colorRed)
                .setTip(IMUtils.RECENT_COUNT==0?"暂无消息":"您有"+IMUtils.RECENT_COUNT+"条消息")
                .build(mRlRecentChat);


        new PersonalCenterItemUtils()
                .setImageIcon(R.drawable.ic_personal_my_post)
                .setTitle(getString(R.string.my_post))
                .setTip("进入查看")
                .build(mRlMyPost);

        new PersonalCenterItemUtils()
                .setImageIcon(R.drawable.ic_personal_my_message)
                .setTitle(getString(R.string.my_message))
                .setTip("进入查看")
                .build(mRlMyMessage);


        // Members see no tip; others see a prompt to open membership.
        new PersonalCenterItemUtils()
                .setImageIcon(R.drawable.ic_personal_vip_center)
                .setTitle(getString(R.string.vip_center))
                .setTip(isVip?"":"立即开通")
                .build(mRlVipCenter);

        //(身份证是否认证，2为已认证)
        boolean isIdCerf = loginModel.getUserInfo().getIDCardCerf() == 2;

        //(驾驶证是否认证，2为已认证)
        boolean isDriverCerf = loginModel.getUserInfo().getDriverCardCerf() == 2;

        // Shows the verified text only when the ID card flag and the driver's licence flag both
        // equal 2; if only one is verified, the row still prompts to verify.
        new PersonalCenterItemUtils()
                .setImageIcon(R.drawable.ic_personal_message_certification)
                .setTitle(getString(R.string.message_certification))
                .setTip((isIdCerf && isDriverCerf) ? "已认证" : "去认证")
                .build(mRlMessageCertification);

        // These last two rows set no tip.
        new PersonalCenterItemUtils()
                .setImageIcon(R.drawable.ic_personal_more)
                .setTitle(getString(R.string.ic_personal_more))
                .build(mRlMore);

        new PersonalCenterItemUtils()
                .setImageIcon(R.drawable.ic_personal_safe_setting)
                .setTitle(getString(R.string.safe_setting))
                .build(mRlSafeSetting);
    }

    /**
     * Sets the toolbar title and a back button that defers to the activity's back handling, then
     * gives the status bar the primary colour with alpha 0.
     */
    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.personal_center))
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

        // Every tap is refused with a toast asking the user to reopen the screen while no user
        // info is cached.
        if(loginModel.getUserInfo()==null){
            ToastUtils.showShort("未获取到信息，请新打开该界面");
            return;
        }

        switch (v.getId()) {

            case R.id.include_head_root:
                toPersonalInfo();
                break;

            case R.id.include_recent_chat_room:
                // There may be no recent chat room yet; in that case only a toast is shown.
                if(IMUtils.getNearChatRoom() == null){
                    ToastUtils.showShort("未获取到最近加入的聊天室");
                }else {
                    IMUtils.goDepartment(this, IMUtils.getNearChatRoom());
                }
                break;

            case R.id.include_recent_chat:
                startFragment(R.id.fragment, RecentChatFragment.newInstance());
                break;

            case R.id.include_my_post:
                toMyPost();
                break;

            case R.id.include_my_message:
                toMyMessage();
                break;

            case R.id.include_vip_center:
                toVipCenter();
                break;

            case R.id.include_message_certification:
                toMessageCertification();
                break;

            case R.id.include_more:
                toMore();
                break;

            case R.id.include_safe_setting:
                toSafeSetting();
                break;

            default:
                break;
        }
    }

    /**
     * Each destination is opened with startFragment into the container whose id is fragment.
     */
    private void toSafeSetting(){
        startFragment(R.id.fragment,SafeSettingFragment.newInstance());
    }

    private void toMessageCertification() {
        startFragment(R.id.fragment, MessageCertificationFragment.newInstance());
    }

    /**
     * The VIP center is built from the raw user-info JSON, so the tap is silently ignored until a
     * response has been stored.
     */
    private void toVipCenter() {
        if(!TextUtils.isEmpty(detail))
        startFragment(R.id.fragment, VipCenterFragment.newInstance(detail));
    }

    private void toMyPost() {
        startFragment(R.id.fragment, MyPostFragment.newInstance());
    }

    private void toMore() {
        startFragment(R.id.fragment, MoreFragment.newInstance());
    }

    private void toMyMessage() {
        startFragment(R.id.fragment, MyMessageFragment.newInstance());
    }

    private void toPersonalInfo() {
        startFragment(R.id.fragment, PersonalInfoFragment.newInstance());
    }
}
