/*
 * Displays one group notice from a JSON string passed in the arguments, with no network call.
 * onCreateView builds the title bar, binds the three text views, then has setDataToView parse the
 * string and fill them. Everything shown comes from the detail argument, so recreating the
 * fragment redraws the same notice.
 */
package com.zenmetix.truckalliance.module.chat.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

public class NoticeDetailFragment extends BaseFragment {
    private TextView tvTitle,tvNameAndTime,tvContent;
    /**
     * detail must be a JSON object with title, content and createTime, plus a nested student
     * object holding name; the caller serializes it.
     */
    public static NoticeDetailFragment newInstance(String detail) {
        Bundle args = new Bundle();
        args.putString("detail",detail);
        NoticeDetailFragment fragment = new NoticeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_notice_detail;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
        setDataToView();
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils().setTitle("群公告")
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .build(view);
        // The status bar area uses the primary colour at alpha 0.
        new StatusBarUtils().setColor(getContext(),R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }


    private void initView(View view) {
         tvTitle=view.findViewById(R.id.tv_title);
         tvNameAndTime=view.findViewById(R.id.tv_name_time);
         tvContent=view.findViewById(R.id.tv_content);
    }

    private void setDataToView(){
        // Parsing runs on every view creation; if the student object is absent, getJSONObject
        // gives null and the name lookup fails.
        JSONObject jsonObject = JSON.parseObject(getArguments().getString("detail"));
        String title = jsonObject.getString("title");
        String content = jsonObject.getString("content");
        String createTime = jsonObject.getString("createTime");
        String name = jsonObject.getJSONObject("student")
                .getString("name");
        tvTitle.setText(title);
        // Name and createTime share one view, joined by a single space.
        tvNameAndTime.setText(name+" "+createTime);
        tvContent.setText(content);
 }
}
