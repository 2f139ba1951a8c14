/*
 * Shows one comment as a screen with a title bar, a send button and a
 * ForumCommentDetailChildFragment that lists the replies. Tapping send first makes sure user info
 * is cached, fetching it if needed, and then opens a comment dialog. The entered text is posted to
 * submitComment. On success, the text and the returned id go to the child fragment's addComment,
 * so the list updates without reloading.
 */
package com.zenmetix.truckalliance.module.forum.fragment;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.dialog.CommentDialogHandler;
import com.zenmetix.truckalliance.entity.personal_center.UserInfo;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.HashMap;

import retrofit2.Call;

public class ForumCommentDetailFragment extends BaseFragment {
    /**
     * Id of the comment being shown, sent as forumID when a reply is posted.
     */
    private long commentId;

    /**
     * Child fragment that lists the replies; sendComment hands each posted reply to it.
     */
    private ForumCommentDetailChildFragment fragment;

    public static ForumCommentDetailFragment newInstance(String detail) {
        Bundle args = new Bundle();
        args.putString("detail", detail);
        ForumCommentDetailFragment fragment = new ForumCommentDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_forum_comment_detail;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);

        // The same detail JSON is parsed here for its iD and also passed unchanged to the child
        // fragment.
        String detail = getArguments().getString("detail");
        commentId = JSON.parseObject(detail).getLongValue("iD");

        view.findViewById(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSendComment();
            }
        });
        fragment = ForumCommentDetailChildFragment.newInstance(detail);
        // Replaces the child a recreated view gets back from saved state, so replies go to the one
        // shown.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle(getString(R.string.comment))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The back item defers to the host activity's back handling, so this
                        // screen closes as a normal back press would.
                        getBaseActivity().onBackPressed();
                    }
                }).build(view);
        new StatusBarUtils().setColor(getContext(), R.color.colorPrimary).setAlpha(0).build(view);
    }

    private void clickSendComment() {
        // Posting needs cached user info. When it is missing, it is fetched, stored in LoginModel,
        // and this method runs again, now taking the dialog branch. Loading it first also lets the
        // child's addComment read the user's name and image.
        if(LoginModel.getInstance().getUserInfo() == null) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("userID", LoginModel.getInstance().getUserId());
            RetrofitUtils.postRaw()
                    .url("userInterface/v1/getUserInfo")
                    .addBody(JSON.toJSONString(hashMap))
                    .tag(this)
                    .build()
                    .execute(new CustomCallback(getBaseActivity(), true, true) {
                        @Override
                        protected void onSuccess(Call call, String response) {
                            JSONObject data = JSON.parseObject(response).getJSONObject("data");
                            UserInfo userInfo = JSON.parseObject(data.toString(), UserInfo.class);
                            LoginModel.getInstance().setUserInfo(userInfo);

                            clickSendComment();
                        }
                    });
        } else {
            new CommentDialogHandler()
                    .setListener(new CommentDialogHandler.OnSendCommentListener() {
                        @Override
                        public void onSend(final String comment) {
                            // Replies from this screen are always submitted with type 1.
                            sendComment(comment, 1);
                        }
                    })
                    .showDialog(getContext());
        }
    }

    private void sendComment(final String comment, int type) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userID", LoginModel.getInstance().getUserId());
        hashMap.put("forumID", commentId);
        hashMap.put("content", comment);
        // The reply is posted against this comment's id, not the thread's, so the server files it
        // as a child of the comment.
        hashMap.put("type", type);

        RetrofitUtils.postRaw()
                .url("forumInterface/v1/submitComment")
                .addBody(JSON.toJSONString(hashMap))
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {

                        // The server's tip message is shown as a toast. The new commentID from
                        // data then goes to the child fragment, so the reply appears at the top
                        // without a reload.
                        ToastUtils.showShort(JsonParser.getTipMessage(response));
                        JSONObject data = JSON.parseObject(response).getJSONObject("data");
                        if(fragment != null) {
                            fragment.addComment(comment, data.getLongValue("commentID"));
                        }
                    }
                });
    }
}
