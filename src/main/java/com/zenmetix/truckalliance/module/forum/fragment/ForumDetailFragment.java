/*
 * Hosts one forum post's detail screen: a title bar, like and comment buttons, and a
 * ForumDetailChildFragment that shows the post and its comments. The post JSON arrives in the
 * "detail" argument; onCreateView reads the like state and id from it, starts the child with the
 * same JSON and sends a forumDetails request with the id. Liking and commenting need a signed-in
 * user, otherwise a dialog offers the login screen. Each successful like toggle or comment updates
 * the child's header and rewrites the "detail" argument, which both fragments treat as the post's
 * latest state, then posts it in a ForumListEvent.
 */
package com.zenmetix.truckalliance.module.forum.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.retrofitutils.call.RequestCall;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.dialog.CommentDialogHandler;
import com.zenmetix.truckalliance.dialog.TipDialogHandler;
import com.zenmetix.truckalliance.entity.event.ForumListEvent;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.login.activity.LoginActivity;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 帖子详情
 */

public class ForumDetailFragment extends BaseFragment implements View.OnClickListener {


    public static ForumDetailFragment newInstance(String detail) {

        Bundle args = new Bundle();
        args.putString("detail", detail);
        ForumDetailFragment fragment = new ForumDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_forum_detail;
    }

    private TextView tvComment;
    private TextView tvLike;

    /**
     * Whether the current user likes the post; starts as isLike == 1 from the argument and flips
     * only after a like request succeeds. It also picks which endpoint addLike calls.
     */
    private boolean isLike;
    /**
     * Post id from "iD"; every post request here sends it as forumID.
     */
    private long forumId;
    /**
     * Child built in onCreateView; setLike and sendComment check it for null.
     */
    private ForumDetailChildFragment forumDetailChildFragment;

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        String detail = getArguments().getString("detail");
        JSONObject jsonObject = JSON.parseObject(detail);
        isLike = jsonObject.getIntValue("isLike") == 1;
        forumId = jsonObject.getLongValue("iD");
        tvComment = view.findViewById(R.id.tv_comment);
        tvLike = view.findViewById(R.id.tv_like);
        // Runs before the child is assigned below, so on a first creation only the button is
        // styled and no header count moves.
        setLike();
        tvLike.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        initTitleBar(view);
        forumDetailChildFragment = ForumDetailChildFragment.newInstance(detail);
        // Replaces the child a recreated view gets back from saved state, so the container holds
        // one child, built from the post as last posted.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment, forumDetailChildFragment).commit();


        // Sent each time the view is created, with the post id; the reply's message is only
        // logged.
        addCount();
    }

    private void addCount() {
        Map<String, Object> map = new HashMap<>();
        map.put("forumID", forumId);
        RetrofitUtils.postRaw()
                .url("forumInterface/v1/forumDetails")
                .addBody(JSON.toJSONString(map))
                .build()
                .execute(new CustomCallback(getContext(), false, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        LogUtils.d(JsonParser.getTipMessage(response));
                    }
                });
    }

    /**
     * Styles the button for isLike and moves the child's header like count one step the same way.
     * Example: header 5, toggled to liked, header shows 6.
     */
    private void setLike() {
        if (isLike) {
            tvLike.setText("已点赞");
            tvLike.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_forum_like_red);
            // setCompoundDrawables draws within the drawable's own bounds, so they are set to its
            // minimum size or the icon would have no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvLike.setCompoundDrawables(drawable, null, null, null);
            if (forumDetailChildFragment != null) {
                forumDetailChildFragment.addLike();
            }
        } else {
            tvLike.setText("点赞");
            tvLike.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGray));
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_forum_like);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvLike.setCompoundDrawables(drawable, null, null, null);
            if (forumDetailChildFragment != null) {
                forumDetailChildFragment.subtractLike();
            }
        }
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.forum))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .build(view);
        new StatusBarUtils().setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    /**
     * Last like request, kept so a new tap can cancel one still running.
     */
    private RequestCall call;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment:
                // Commenting needs a login; without one a dialog offers the login screen and its
                // other button just closes.
                if (LoginModel.getInstance().isLogin()) {
                    clickSendComment();
                } else {

                    new TipDialogHandler()
                            .setTitle(getString(R.string.tip_system))
                            .setMessage(getString(R.string.tip_login))
                            .setNegative(getString(R.string.tip_watch_again), new TipDialogHandler.OnTipDialogListener() {
                                @Override
                                public void onClick() {

                                }
                            })
                            .setPosition(getString(R.string.tip_go_login), new TipDialogHandler.OnTipDialogListener() {
                                @Override
                                public void onClick() {
                                    LoginActivity.start(getBaseActivity());
                                }
                            })
                            .showDialog(getBaseActivity());

                }
                break;
            case R.id.tv_like:
                // Any earlier like request is cancelled before the login check, whether or not a
                // new one follows.
                if (call != null) {
                    call.cancel();
                }
                if (LoginModel.getInstance().isLogin()) {
                    addLike();
                } else {
                    new TipDialogHandler()
                            .setTitle(getString(R.string.tip_system))
                            .setMessage(getString(R.string.tip_login))
                            .setNegative(getString(R.string.tip_watch_again), new TipDialogHandler.OnTipDialogListener() {
                                @Override
                                public void onClick() {

                                }
                            })
                            .setPosition(getString(R.string.tip_go_login), new TipDialogHandler.OnTipDialogListener() {
                                @Override
                                public void onClick() {
                                    LoginActivity.start(getBaseActivity());
                                }
                            })
                            .showDialog(getBaseActivity());
                }
                break;
        }
    }

    private void clickSendComment() {
        // Comment rows built by the child use the user's name and image, so missing user info is
        // fetched first and stored in LoginModel; this method then runs again and, with the info
        // present, opens the comment dialog.
        if (LoginModel.getInstance().getUserInfo() == null) {
            Map<String, Object> map = new HashMap<>();
            map.put("userID", LoginModel.getInstance().getUserId());
            RetrofitUtils.postRaw()
                    .url("userInterface/v1/getUserInfo")
                    .addBody(JSON.toJSONString(map))
                    .tag(this)
                    .build()
                    .execute(new CustomCallback(getBaseActivity(), true, true) {
                        @Override
                        protected void onSuccess(Call call, String response) {
                            UserInfo userInfo = JSON.parseObject(JSON.parseObject(response).getJSONObject("data").toString(), UserInfo.class);
                            LoginModel.getInstance().setUserInfo(userInfo);
                            clickSendComment();
                        }
                    });
        } else {
            new CommentDialogHandler()
                    .setListener(new CommentDialogHandler.OnSendCommentListener() {
                        @Override
                        public void onSend(String comment) {
                            // Comments from this dialog go out with type 0.
                            sendComment(comment, 0);

                        }
                    })
                    .showDialog(getContext());
        }
    }

    /**
     * Posts the comment; on success shows the server's message and passes the text and the
     * returned data.commentID to the child, which puts it at the top of the list and raises the
     * count.
     */
    private void sendComment(String comment, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("userID", LoginModel.getInstance().getUserId());
        map.put("forumID", forumId);
        map.put("content", comment);
        map.put("type", type);
        RetrofitUtils.postRaw()
                .url("forumInterface/v1/submitComment")
                .addBody(JSON.toJSONString(map))
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        ToastUtils.showShort(JsonParser.getTipMessage(response));
                        JSONObject data = JSON.parseObject(response).getJSONObject("data");

                        if (forumDetailChildFragment != null) {
                            forumDetailChildFragment.addComment(comment, data.getLongValue("commentID"));
                        }
                    }
                });
    }


    /**
     * Toggles the like on the server: submitLike when not yet liked, submitDislike when liked.
     */
    private void addLike() {

        Map<String, Object> map = new HashMap<>();
        map.put("userID", LoginModel.getInstance().getUserId());
        map.put("forumID", forumId);

        call = RetrofitUtils.postRaw()
                .url(!isLike ? "forumInterface/v1/submitLike" : "forumInterface/v1/submitDislike")
                .addBody(JSON.toJSONString(map))
                .build();
        call.execute(new CustomCallback(getContext(), false, true) {
            @Override
            public void onBefore(Call call) {
                super.onBefore(call);
                // The button stays unclickable while the request runs, so taps meanwhile are
                // ignored.
                tvLike.setClickable(false);
            }

            @Override
            protected void onSuccess(Call call, String response) {
                ToastUtils.showShort(JsonParser.getTipMessage(response));
                // State flips only on success, so a failed request leaves button and counts as
                // they were. Example: not liked with 5 likes sends submitLike; on success isLike
                // becomes true, the header shows 6 and the argument gets isLike 1 and like 6.
                isLike = !isLike;
                setLike();
                if (isLike) {
                    // Built from the post as last posted (kept in the argument), so the count
                    // follows every toggle.
                    String detail = getArguments().getString("detail");
                    JSONObject jsonObject = JSON.parseObject(detail);
                    jsonObject.put("isLike", 1);
                    jsonObject.put("like", jsonObject.getIntValue("like") + 1);
                    getArguments().putString("detail", jsonObject.toJSONString());
                    EventBus.getDefault().post(new ForumListEvent(jsonObject.toJSONString()));
                } else {
                    String detail = getArguments().getString("detail");
                    JSONObject jsonObject = JSON.parseObject(detail);
                    jsonObject.put("isLike", 0);
                    jsonObject.put("like", jsonObject.getIntValue("like") - 1);
                    getArguments().putString("detail", jsonObject.toJSONString());
                    EventBus.getDefault().post(new ForumListEvent(jsonObject.toJSONString()));
                }
            }

            @Override
            public void onAfter(Call call) {
                super.onAfter(call);
                // Re-enabled once the request has finished.
                tvLike.setClickable(true);
            }
        });
    }

}
