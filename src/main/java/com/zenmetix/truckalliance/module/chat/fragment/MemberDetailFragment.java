/*
 * Shows one group member's profile. The fragment reads groupId and userId from its arguments,
 * posts the userId to the getUserInfo endpoint and, on success, fills the screen. That means a
 * blurred header image, a sharp avatar, a name line with an optional VIP icon, and five label
 * rows. onCreateView binds every view, and makes the own-user check, before the request starts, so
 * setDataToView can rely on each view field being set. The name and imageUrl fields written by the
 * response are read later by the chat button. Back, report, forum, chat and remove clicks all go
 * through the one onClick switch.
 */
package com.zenmetix.truckalliance.module.chat.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.dialog.TipDialogHandler;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.chat.activity.SingleChatActivity;
import com.zenmetix.truckalliance.module.forum.fragment.FroumListForUseridFragment;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.ui.TextTextArrowItemUtils;

import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

import retrofit2.Call;

public class MemberDetailFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout llBack;
    private ImageView imageBg, imageSmallBg;
    /**
     * Both stay null until getUserInfo succeeds; the chat button passes whatever they hold at
     * click time.
     */
    private String name, imageUrl;
    private TextView tvName, tvReport, tvRemove;
    private Button btnForum, btnLink;
    private View includeName, includeSex, includeBirth, includeCerif, includePhone;

    /**
     * Both ids travel as strings in the arguments bundle; initView parses userId with
     * Long.parseLong, so it must be a numeric string or view setup throws NumberFormatException.
     */
    public static MemberDetailFragment newInstance(String groupId, String userId) {
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("userId", userId);
        MemberDetailFragment fragment = new MemberDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_member_detail;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
        getUserInfo();
    }

    private void initView(View view) {
        imageBg = view.findViewById(R.id.image_bg);
        imageSmallBg = view.findViewById(R.id.image_small_bg);
        llBack = view.findViewById(R.id.ll_back);
        tvName = view.findViewById(R.id.tv_name);
        includeName = view.findViewById(R.id.include_name);
        includeSex = view.findViewById(R.id.include_sex);
        includeBirth = view.findViewById(R.id.include_birthday);
        includeCerif = view.findViewById(R.id.include_cerif);
        includePhone = view.findViewById(R.id.include_phone);
        tvReport = view.findViewById(R.id.tv_report);
        btnForum = view.findViewById(R.id.btn_forum);
        btnLink = view.findViewById(R.id.btn_link);
        tvRemove = view.findViewById(R.id.toolbar_remove);
        llBack.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        btnForum.setOnClickListener(this);
        btnLink.setOnClickListener(this);
        tvRemove.setOnClickListener(this);
        // Compares the logged-in user's numeric ID with the userId argument. For example, ID 42
        // against "42" hides the ll_root block and the remove action, so a user viewing their own
        // profile cannot act on themselves.
        if (LoginModel.getInstance()
                .getUserInfo()
                .getID() == Long.parseLong(getArguments().getString("userId"))) {
            view.findViewById(R.id.ll_root)
                    .setVisibility(View.GONE);
            tvRemove.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.ll_root)
                    .setVisibility(View.VISIBLE);
            // IMUtils.isHome is a shared static flag read once here; a later change does not
            // update the remove action's visibility, but onClick checks the flag again.
            if (IMUtils.isHome){
                tvRemove.setVisibility(View.VISIBLE);
            }else {
                tvRemove.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Sends {"userID": <argument>} as a raw JSON body; only the success path is handled here, and
     * failures are left to CustomCallback.
     */
    private void getUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", getArguments().getString("userId"));
        RetrofitUtils.postRaw()
                .url("userInterface/v1/getUserInfo")
                .addBody(JSON.toJSONString(params))
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        setDataToView(response);
                    }
                });
    }

    private void setDataToView(String response) {
        // The response must be a JSON object; when its data member is missing or null, a dialog
        // that cannot be cancelled appears, and its confirm button backs out of the screen.
        JSONObject res = JSON.parseObject(response);
        JSONObject data = res.getJSONObject("data");
        if (data == null) {
            new TipDialogHandler().setMessage("用户不存在")
                    .setPosition("确定", new TipDialogHandler.OnTipDialogListener() {
                        @Override
                        public void onClick() {
                            getBaseActivity().onBackPressed();
                        }
                    })
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .showDialog(getContext());
        } else {
            name = data.getString("name");
            imageUrl = data.getString("imageUrl");
            // sex arrives as a string and is parsed to an int, so a non-numeric value throws
            // NumberFormatException before anything is drawn.
            int sexInt = Integer.parseInt(data.getString("sex"));
            String sex = getSex(sexInt);
            // VIP status needs an exact text match of isVIP against the member label, and each
            // certification counts only when its card flag equals 2.
            boolean isVIP = data.getString("isVIP")
                    .equals("会员");
            boolean isIDCerif = data.getInteger("iDCardCerf") == 2;
            boolean isDriverCerif = data.getInteger("driverCardCerf") == 2;
            String phone = data.getString("phone");
            String birthday = data.getString("age");

            // These are two separate option objects. Applying the blur to blurOptions changes that
            // instance in place, so the small image, which uses options, stays sharp.
            RequestOptions blurOptions = new RequestOptions().centerCrop()
                    .placeholder(R.color.colorDivider)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            RequestOptions options = new RequestOptions().centerCrop()
                    .placeholder(R.color.colorDivider)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // Both loads use the same URL. The header gets a radius-25 BlurTransformation, while
            // the small image is only center-cropped.
            Glide.with(getBaseActivity())
                    .load(imageUrl)
                    .apply(blurOptions.apply(RequestOptions.bitmapTransform(new BlurTransformation(25))))
                    .into(imageBg);
            Glide.with(getBaseActivity())
                    .load(imageUrl)
                    .apply(options)
                    .into(imageSmallBg);
            StringBuffer stringBuffer = new StringBuffer();
            // The name is the user's own text, so it is escaped and shows as typed.
            stringBuffer.append(TextUtils.htmlEncode(name + " "));
            // The VIP icon is written as an img tag whose src is the drawable's resource id in
            // decimal; the ImageGetter below turns it back into a Drawable with Integer.parseInt.
            stringBuffer.append(isVIP ? "<img src='" + R.drawable.ic_red_message + "'> " : "");

            // Html.fromHtml calls the getter for each img tag. Bounds are set to the intrinsic
            // size because a Drawable with empty bounds draws nothing inside the text.
            tvName.setText(Html.fromHtml(stringBuffer.toString(), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    Drawable drawable = ContextCompat.getDrawable(getContext(), Integer.parseInt(source));
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                }
            }, null));

            new TextTextArrowItemUtils().setTitle("姓名")
                    .setContent(name)
                    .build(includeName);
            new TextTextArrowItemUtils().setTitle("性别")
                    .setContent(sex)
                    .build(includeSex);
            new TextTextArrowItemUtils().setTitle("出生日期")
                    .setContent(birthday)
                    .build(includeBirth);
            // Shows the certified label only when both the ID card flag and the driver card flag
            // are 2; either one alone gives the not-certified label.
            new TextTextArrowItemUtils().setTitle("信息认证")
                    .setContent(isIDCerif && isDriverCerif ? "已认证" : "未认证")
                    .build(includeCerif);
            // Keeps the first three characters of the phone and appends eight asterisks, e.g.
            // 13812345678 becomes 138********, so the shown length is always eleven.
            new TextTextArrowItemUtils().setTitle("已绑定手机号")
                    .setContent(phone.substring(0, 3) + "********")
                    .build(includePhone);
        }

    }

    /**
     * Maps 0 to unknown, 1 to male and 2 to female; any other value, such as 3 or -1, keeps the
     * initial unknown label.
     */
    private String getSex(int sexInt) {
        String sex = "未知";
        switch (sexInt) {
            case 0:
                sex = "未知";
                break;
            case 1:
                sex = "男";
                break;
            case 2:
                sex = "女";
                break;
        }
        return sex;
    }

    /**
     * From KitKat on, gives the toolbar a top margin equal to the status bar height, pushing it
     * below the status bar. The cast requires the toolbar's parent to be a
     * CollapsingToolbarLayout.
     */
    private void initTitleBar(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Toolbar toolbar = view.findViewById(R.id.title_bar);
            CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            lp.setMargins(0, BarUtils.getStatusBarHeight(), 0, 0);
            toolbar.setLayoutParams(lp);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                getBaseActivity().onBackPressed();
                break;
            case R.id.tv_report:
                // startFragment puts the report screen or the forum list into the host's
                // R.id.fragment container, passing the same userId.
                startFragment(R.id.fragment, ReportFragment.newInstance(getArguments().getString("userId")));
                break;
            case R.id.btn_forum:
                startFragment(R.id.fragment, FroumListForUseridFragment.newInstance(getArguments().getString("userId")));
                break;
            case R.id.btn_link:
                // Opens a one-to-one chat using the name and avatar loaded earlier; before the
                // profile request succeeds, both are still null.
                SingleChatActivity.start(getBaseActivity(), 0, name, imageUrl, getArguments().getString("userId"));
                break;
            case R.id.toolbar_remove:
                // The flag is checked again at click time, so the confirmation dialog appears only
                // if isHome is still set.
                if (IMUtils.isHome) {
                    new TipDialogHandler().setTitle("系统提示")
                            .setMessage("您确定要移除该成员吗？")
                            .setNegative("取消", new TipDialogHandler.OnTipDialogListener() {
                                @Override
                                public void onClick() {

                                }
                            }).setPosition("确定", new TipDialogHandler.OnTipDialogListener() {
                        @Override
                        public void onClick() {
                            // Removes the member from the group given by groupId. On success a
                            // toast shows and the screen closes; on error only a toast shows and
                            // the screen stays open.
                            IMUtils.removeUserFormGroup(getBaseActivity(), getArguments().getString("groupId"),getArguments().getString("userId"), new IMUtils.OnRemoveUserListener() {
                                @Override
                                public void onSuccess() {
                                    ToastUtils.showShort("移除成功");
                                    getBaseActivity().onBackPressed();
                                }

                                @Override
                                public void onError() {
                                    ToastUtils.showShort("用户已被移除");

                                }
                            });


                        }
                    }).showDialog(getContext());
                }

                break;
        }
    }
}
