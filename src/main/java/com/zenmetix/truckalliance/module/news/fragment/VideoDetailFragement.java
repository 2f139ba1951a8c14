/*
 * Shows one video news item from the JSON string in its arguments: title, date part of createTime,
 * HTML content as styled text, and a JZVideoPlayer set up with the address in captainComment.
 * Glide loads the same address as the player's thumbnail. onPause releases all videos, so leaving
 * the screen stops playback.
 */
package com.zenmetix.truckalliance.module.news.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

public class VideoDetailFragement extends BaseFragment {

    private String detail;

    public static VideoDetailFragement newInstance(String detail) {
        Bundle args = new Bundle();
        args.putString("detail", detail);
        VideoDetailFragement fragment = new VideoDetailFragement();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_video_detail;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        // Arguments exist only when the fragment was created through newInstance.
        detail = getArguments().getString("detail");
        JSONObject jsonObject = JSON.parseObject(detail);
        String title = jsonObject.getString("title");
        String content = jsonObject.getString("content");
        String videoUrl = jsonObject.getString("captainComment");
        String createTime = jsonObject.getString("createTime");
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvTime = view.findViewById(R.id.tv_time);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvTitle.setText(title);
        // Text before the first space, as in the list rows.
        tvTime.setText(createTime.split(" ")[0]);

        // 内容
        tvContent.setText(Html.fromHtml(content));

        // 视频初始化
        JZVideoPlayerStandard jcVideoPlayerStandard = view.findViewById(R.id.video_view);
        // Plays in the normal in-page window mode with an empty title.
        jcVideoPlayerStandard.setUp(videoUrl
                , JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.color.colorDivider)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // The same URL used for playback is handed to Glide to fill the player's thumbnail.
        Glide.with(getContext())
                .load(videoUrl)
                .apply(options)
                .into(jcVideoPlayerStandard.thumbImageView);
        // The player's own back button goes to JZVideoPlayer.backPress, the static handler the
        // hosting activity also calls for the back key.
        jcVideoPlayerStandard.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JZVideoPlayer.backPress()) {
                }
            }
        });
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
                        // The toolbar back button goes through the activity's back handling, so
                        // the player can handle it before the screen closes.
                        getBaseActivity().onBackPressed();
                    }
                }).build(view);
        new StatusBarUtils()
                // 状态栏背景色
                .setColor(getContext(), R.color.colorPrimary)
                // 状态栏透明度,0为透明,255不透明
                .setAlpha(0).build(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every player, not just this one, whenever the fragment pauses.
        JZVideoPlayer.releaseAllVideos();
    }
}
