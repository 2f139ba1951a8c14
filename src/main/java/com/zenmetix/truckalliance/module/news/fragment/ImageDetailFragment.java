/*
 * Renders one image-and-text news item from the JSON string in its arguments. It shows the title,
 * the date part of createTime, and HTML content whose images are fetched over HTTP. The title bar
 * and status bar are set up first, then the views are filled from the parsed fields.
 */
package com.zenmetix.truckalliance.module.news.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ImageDetailFragment extends BaseFragment {
    private String detail;

    /**
     * The argument key must match the one read in onCreateView. getArguments is non-null only when
     * the fragment comes from this factory.
     */
    public static ImageDetailFragment newInstance(String detail) {
        Bundle args = new Bundle();
        args.putString("detail", detail);
        ImageDetailFragment fragment = new ImageDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_image_detail;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        // The string is the same JSON item the list adapter shows, passed along unchanged.
        detail = getArguments().getString("detail");
        JSONObject jsonObject = JSON.parseObject(detail);
        String title = jsonObject.getString("title");
        String content = jsonObject.getString("content");
        String createTime = jsonObject.getString("createTime");
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvTime = view.findViewById(R.id.tv_time);
        HtmlTextView tvContent = view.findViewById(R.id.tv_content);
        tvTitle.setText(title);
        // Shows the text before the first space, the same way the list row does.
        tvTime.setText(createTime.split(" ")[0]);

        // 内容
        HtmlHttpImageGetter htmlHttpImageGetter = new HtmlHttpImageGetter(tvContent, null, true);
        // The getter built above draws into tvContent with no base URL and scales images to the
        // view's width. Here it also compresses them, with 50 as the quality argument.
        htmlHttpImageGetter.enableCompressImage(true, 50);
        // Images load after the text is set, and the getter redraws tvContent as each one arrives.
        tvContent.setHtml(content, htmlHttpImageGetter);
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                // 标题栏标题
                .setTitle("新闻详情")
                // 标题栏左键图标
                .setLeftRes(R.drawable.ic_back_arrow)
                // 标题栏左键文字
                .setLeftString(getString(R.string.back))
                // 标题栏左键点击
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Routes the toolbar back button through the activity's back handling, the
                        // same path as the system back key.
                        getBaseActivity().onBackPressed();
                    }
                }).build(view);
        new StatusBarUtils()
                // 状态栏背景色
                .setColor(getContext(), R.color.colorPrimary)
                // 状态栏透明度,0为透明,255不透明
                .setAlpha(0).build(view);
    }
}
