/*
 * Lets a user write and send a group notice. The title bar's right action calls postNotice, which
 * checks both inputs and posts them with the current user and the groupId argument. On success it
 * closes the screen and broadcasts a NoticePostEvent through EventBus. The event carries the same
 * title and content, the poster's name and a local timestamp, so subscribers get the new notice's
 * fields directly.
 */
package com.zenmetix.truckalliance.module.chat.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.entity.event.NoticePostEvent;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class NoticePostFragment extends BaseFragment {
    private EditText edTitle, edContent;

    /**
     * groupId is sent as departmentID when the notice is posted.
     */
    public static NoticePostFragment newInstance(String groupId) {
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        NoticePostFragment fragment = new NoticePostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_notice_post;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initView(view);
        initTitleBar(view);
    }

    private void initView(View view) {
        edTitle =  view.findViewById(R.id.ed_title);
        edContent=  view.findViewById(R.id.ed_content);
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils().setTitle("群公告")
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setRightString("发表")
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postNotice();
                    }
                })
                .build(view);
        new StatusBarUtils().setColor(getContext(),R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    private void postNotice() {
        // Both fields are trimmed before checking, so input of only spaces counts as empty. The
        // title is checked first, so when both are empty only the title prompt shows.
        if (TextUtils.isEmpty(edTitle.getText()
                .toString()
                .trim())) {
            ToastUtils.showShort("请输入标题");
        } else if (TextUtils.isEmpty(edContent.getText()
                .toString()
                .trim())) {
            ToastUtils.showShort("请输入内容");
        } else {
            String title = edTitle.getText()
                    .toString()
                    .trim();
            String content = edContent.getText()
                    .toString()
                    .trim();
            // The map is serialized as the raw JSON body: userID comes from LoginModel,
            // departmentID is the groupId string, and title and content are the trimmed values.
            HashMap<String, Object> params = new HashMap<>();
            params.put("userID", LoginModel.getInstance()
                    .getUserId());
            params.put("departmentID", getArguments().getString("groupId"));
            params.put("title", title);
            params.put("content", content);
            RetrofitUtils.postRaw()
                    .url("departmentInterface/v1/sendDepartmentNotice")
                    .addBody(JSON.toJSONString(params))
                    .build()
                    .execute(new CustomCallback(getContext(), true, true) {
                        @Override
                        protected void onSuccess(Call call, String response) {
                            ToastUtils.showShort("发送成功");
                            // The screen is popped before the event is posted. The callback uses
                            // the title and content captured when the request was sent, not the
                            // current field text.
                            getBaseActivity().onBackPressed();
                            NoticePostEvent event=new NoticePostEvent();
                            event.setTitle(title);
                            event.setContent(content);
                            event.setName(LoginModel.getInstance()
                                    .getUserInfo()
                                    .getName());
                            // The time is the local clock at success, formatted by
                            // TimeUtils.date2String with a literal ".0" appended, not a time
                            // returned by the server.
                            event.setTime(TimeUtils.date2String(new Date())+".0");
                            EventBus.getDefault().post(event);
                        }
                    });
        }


    }
}
