/*
 * Shows a chat room's detail page: a blurred and a plain header image, the room's heat ranking,
 * its latest notice, a member preview and owner-only mute controls. onCreateView calls
 * getGroupDetail once, which starts a server request and a separate IMUtils member fetch. The
 * server callback fills the fields homeId, isHome, title, imageUrl, notice, rank and firstAddress,
 * which setDataToView and onClick later read. Mute state lives in the static flags IMUtils.isHome
 * and IMUtils.isMute, shared outside this class, and is flipped only after the server confirms. A
 * NoticePostEvent on EventBus redraws the notice card without reloading the page.
 */
package com.zenmetix.truckalliance.module.chat.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.zenmetix.truckalliance.entity.event.NoticePostEvent;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.chat.adapter.MemberImageAdapter;
import com.zenmetix.truckalliance.module.main.activity.MainActivity;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class ChatGroupDetailFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout llBack;
    private TextView tvTitle;
    private View viewNotice;
    private TextView tvWatchMoreNotice;
    private RecyclerView recyclerView;
    private LinearLayout llWatchMoreMember;
    private TextView tvMember;
    private Button btnExit;
    private ImageView imageBg;
    private ImageView imageSmallBg;
    private TextView tvTip;
    private ImageView imageMute;
    /**
     * The room founder's user id; it is compared with the logged-in user to set isHome and is
     * passed to ChatMemberFragment.
     */
    private long homeId;
    private String imageUrl;
    private int rank;
    /**
     * The default place name in the heat tip, kept when department_RegionPID is 1 or before the
     * detail arrives.
     */
    private String firstAddress = "中国";
    private String title;
    private JSONObject notice;
    /**
     * Stays false until the detail response arrives. It decides whether leaving asks for
     * confirmation and is passed to the notice list; the mute icon uses IMUtils.isHome instead.
     */
    private boolean isHome;

    public static ChatGroupDetailFragment newInstance(String groupId) {

        Bundle args = new Bundle();
        args.putString("id", groupId);
        ChatGroupDetailFragment fragment = new ChatGroupDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_chat_group_detail;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        // Registers before the request starts so a notice posted in the meantime still updates the
        // card.
        EventBus.getDefault().register(this);
        initTitleBar(view);
        initView(view);
        getGroupDetail();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChange(NoticePostEvent event) {
        viewNotice.setVisibility(View.VISIBLE);
        String title = event.getTitle();
        String content = event.getContent();
        String createTime = event.getTime();
        String name = event.getName();
        // Searching inside viewNotice returns the notice layout's tv_title, so this local shadows
        // the page title field on purpose.
        TextView tvTitle = viewNotice.findViewById(R.id.tv_title);
        TextView tvNameAndTime = viewNotice.findViewById(R.id.tv_name_time);
        TextView tvContent = viewNotice.findViewById(R.id.tv_content);
        tvTitle.setText(title);
        tvNameAndTime.setText(name + " " + createTime);
        tvContent.setText(content);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds at most four member ids for the preview row; the adapter is given this same list.
     */
    private List<String> mMembers = new ArrayList<>();

    private void getGroupDetail() {
        // Sends {"departmentID": id} as the raw JSON body.
        Map<String, Object> params = new HashMap<>(1);
        params.put("departmentID", getArguments().getString("id"));
        RetrofitUtils.postRaw().url("departmentInterface/v1/getDepartmentDetil")
                .addBody(JSON.toJSONString(params))
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    public void onBefore(Call call) {
                        super.onBefore(call);
                        // The exit button stays disabled from onBefore until onAfter, so the user
                        // cannot leave while the detail is loading.
                        btnExit.setEnabled(false);
                    }

                    @Override
                    protected void onSuccess(Call call, String response) {
                        JSONObject data = JSON.parseObject(response).getJSONObject("data");
                        homeId = data.getLongValue("department_Founder");
                        // The current user counts as owner only when their id equals the founder
                        // id.
                        isHome = homeId == LoginModel.getInstance().getUserId();
                        title = data.getString("department_Name");
                        imageUrl = data.getString("department_LogoUrl");
                        notice = data.getJSONObject("notice");
                        int department_RegionPID = data.getIntValue("department_RegionPID");
                        rank = data.getIntValue("rank");
                        // For any region PID other than 1, the place name is the room name with
                        // the region text removed. For example, name "North Fleet" with region
                        // "North " gives "Fleet".
                        if (department_RegionPID != 1) {
                            String department_Name = data.getString("department_Name");
                            String department_Region = data.getString("department_Region");
                            firstAddress = department_Name.replace(department_Region, "");
                        }
                        // Views are filled only after every field above is set, because
                        // setDataToView reads them all.
                        setDataToView();
                    }

                    @Override
                    public void onAfter(Call call) {
                        super.onAfter(call);
                        btnExit.setEnabled(true);
                    }
                });
        // Runs at the same time as the detail request; the two callbacks touch different views.
        IMUtils.getGroupMember(getContext(), getArguments().getString("id"), 20, new IMUtils.GetGroupMembers() {
            @Override
            public void onSuccess(List<String> members) {
                if (members != null && members.size() > 0) {
                    // Fewer than four members are all shown; otherwise only the first four are
                    // shown. The count text always uses the full list size, so seven members give
                    // four avatars and a count of 7. A null or empty list shows a no-members text.
                    if (members.size() < 4) {
                        mMembers.clear();
                        mMembers.addAll(members);
                        tvMember.setText(members.size() + "名成员");
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,
                                false));
                        recyclerView.setAdapter(new MemberImageAdapter(mMembers));
                    } else {
                        mMembers.clear();
                        // addAll copies the four ids out of the subList view, so mMembers does not
                        // depend on the caller's list afterwards.
                        mMembers.addAll(members.subList(0, 4));
                        tvMember.setText(members.size() + "名成员");
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,
                                false));
                        recyclerView.setAdapter(new MemberImageAdapter(mMembers));
                    }
                } else {
                    tvMember.setText("暂无成员");
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShort(error);
            }
        });
    }

    /**
     * Loads the same image twice: a centre-cropped copy with a blur of 25 for the background and a
     * plain copy for the small picture. The tip then reads the place name and rank, for example
     * rank 3 in firstAddress.
     */
    private void setDataToView() {
        tvTitle.setText(title);
        RequestOptions blurOptions = new RequestOptions().centerCrop()
                .placeholder(R.color.colorDivider)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.color.colorDivider)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(getBaseActivity()).load(imageUrl).apply(blurOptions.apply(RequestOptions.bitmapTransform(new BlurTransformation(25)))).into(imageBg);
        Glide.with(getBaseActivity()).load(imageUrl).apply(options).into(imageSmallBg);
        tvTip.setText("当前热度：" + firstAddress + " 第 " + rank + " 名");
        // With no notice object the card is hidden. Otherwise title, content, createTime and the
        // student's name are shown, so a notice needs a student object.
        if (notice == null) {
            viewNotice.setVisibility(View.GONE);
        } else {
            viewNotice.setVisibility(View.VISIBLE);
            String title = notice.getString("title");
            String content = notice.getString("content");
            String createTime = notice.getString("createTime");
            String name = notice.getJSONObject("student").getString("name");
            TextView tvTitle = viewNotice.findViewById(R.id.tv_title);
            TextView tvNameAndTime = viewNotice.findViewById(R.id.tv_name_time);
            TextView tvContent = viewNotice.findViewById(R.id.tv_content);
            tvTitle.setText(title);
            tvNameAndTime.setText(name + " " + createTime);
            tvContent.setText(content);
        }
        // Called last so the mute icon reflects the IMUtils flags once the detail has loaded.
        setMute();
    }

    private void setMute() {
        // Only an owner, according to the static IMUtils.isHome, sees the icon; its image follows
        // IMUtils.isMute.
        if (IMUtils.isHome) {
            imageMute.setVisibility(View.VISIBLE);
            if (IMUtils.isMute) {
                imageMute.setImageResource(R.drawable.ic_mute_yes);
            } else {
                imageMute.setImageResource(R.drawable.ic_mute_no);
            }
        } else {
            imageMute.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        imageBg = view.findViewById(R.id.image_bg);
        imageSmallBg = view.findViewById(R.id.image_small_bg);
        tvTip = view.findViewById(R.id.tv_tip);
        llBack = view.findViewById(R.id.ll_back);
        tvTitle = view.findViewById(R.id.tv_title);
        viewNotice = view.findViewById(R.id.include_notice);
        tvWatchMoreNotice = view.findViewById(R.id.tv_watch_more);
        recyclerView = view.findViewById(R.id.recycler_view);
        llWatchMoreMember = view.findViewById(R.id.ll_watch_member);
        tvMember = view.findViewById(R.id.tv_member);
        btnExit = view.findViewById(R.id.btn_exit);
        imageMute = view.findViewById(R.id.image_mute);
        // Every clickable view routes to onClick, which switches on the view id.
        llBack.setOnClickListener(this);
        tvWatchMoreNotice.setOnClickListener(this);
        llWatchMoreMember.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        imageMute.setOnClickListener(this);
    }

    private void initTitleBar(View view) {
        // From API 19 on, the toolbar gets a top margin of the status bar height so it sits below
        // the status bar. The cast requires the toolbar's parent to be a CollapsingToolbarLayout.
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
            case R.id.tv_watch_more:
                // Passes the current isHome, which is still false if the detail has not arrived
                // yet.
                startFragment(R.id.fragment, ChatNoticeListFragment.newInstance(isHome, getArguments().getString("id")));
                break;
            case R.id.ll_watch_member:
                startFragment(R.id.fragment, ChatMemberFragment.newInstance(getArguments().getString("id"),homeId));
                break;
            case R.id.btn_exit:
                // An owner must confirm first because leaving removes owner rights; other members
                // quit straight away.
                if (isHome) {
                    new TipDialogHandler().setMessage("离开房间您将不再拥有房主权限\n确认离开？")
                            .setNegative("取消", new TipDialogHandler.OnTipDialogListener() {
                                @Override
                                public void onClick() {

                                }
                            })
                            .setPosition("确定", new TipDialogHandler.OnTipDialogListener() {
                                @Override
                                public void onClick() {
                                    quitGroup();
                                }
                            })
                            .showDialog(getContext());
                } else {
                    quitGroup();
                }
                break;
            case R.id.image_mute:
                // A one-element array lets the dialog's anonymous listener read the value: 0
                // unmutes and 1 mutes. Unmuting is sent at once, while muting first shows a dialog
                // that cannot be dismissed by tapping outside or pressing back.
                final int[] type = new int[1];
                if (IMUtils.isMute) {
                    type[0] = 0;
                } else {
                    type[0] = 1;
                }
                if (IMUtils.isMute) {
                    requestUpdateMute(type[0]);
                } else {
                    new TipDialogHandler().setTitle("系统提示")
                            .setMessage("您将禁止本聊天室的其他成员发送语音")
                            .setNegative("取消", new TipDialogHandler.OnTipDialogListener() {
                                @Override
                                public void onClick() {

                                }
                            })
                            .setPosition("确定", new TipDialogHandler.OnTipDialogListener() {
                                @Override
                                public void onClick() {
                                    requestUpdateMute(type[0]);
                                }
                            })
                            .setCanceledOnTouchOutside(false)
                            .setCancelable(false)
                            .showDialog(getContext());
                }
                break;
        }
    }

    private void requestUpdateMute(final int type) {
        // Sends departmentID and type in the JSON body.
        Map<String, Object> params = new HashMap<>(2);
        params.put("departmentID", getArguments().getString("id"));
        params.put("type", type);
        RetrofitUtils.postRaw()
                .url("departmentInterface/v1/muteAllUser")
                .addBody(JSON.toJSONString(params))
                .build().execute(new CustomCallback(getContext(), true, true) {
            @Override
            protected void onSuccess(Call call, String response) {
                // Flips the shared flag instead of setting it from type, so the flag must match
                // the server state before the request. setMute then redraws the icon.
                IMUtils.isMute = !IMUtils.isMute;
                setMute();
            }
        });

    }

    private void quitGroup() {
        // On success it shows a toast and starts MainActivity; on failure it only shows a toast
        // and the user stays on this page.
        IMUtils.quitGroup(getContext(), getArguments().getString("id"), new IMUtils.OnQuitGroup() {
            @Override
            public void onSuccess() {
                ToastUtils.showShort("退出聊天室成功");
                MainActivity.start(getContext());
            }

            @Override
            public void onError() {
                ToastUtils.showShort("退出聊天室失败，请稍后重试");
            }
        });
    }
}
