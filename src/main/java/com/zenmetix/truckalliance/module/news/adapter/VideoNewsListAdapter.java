/*
 * Binds each video list item, a raw JSON string, to a row with title, plain-text content, a
 * preview and a date. It differs from the image adapter in layout and in where the preview comes
 * from.
 */
package com.zenmetix.truckalliance.module.news.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.uitls.common.html.HTMLUtils;

import java.util.List;

public class VideoNewsListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public VideoNewsListAdapter(@Nullable List<String> data) {
        // Uses a separate row layout from the image list.
        super(R.layout.item_image_video, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        JSONObject jsonObject = JSON.parseObject(item);
        String title = jsonObject.getString("title");
        String content = jsonObject.getString("content");
        // The video address comes from the captainComment field. The detail screen reads the same
        // field to set up playback.
        String videoUrl = jsonObject.getString("captainComment");
        // As in the image adapter, only the part before the first space is displayed.
        String createTime = jsonObject.getString("createTime");
        String text = HTMLUtils.getHtmlWord(content);

        // 标题
        helper.setText(R.id.tv_title, title);

        // 内容
        helper.setText(R.id.tv_content, text);

        // 图片
        try {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.colorDivider)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // The captainComment value is passed to Glide unchanged as the preview source.
            Glide.with(helper.itemView.getContext())
                    .load(videoUrl).apply(options)
                    .into((ImageView) helper.getView(R.id.image_preview));
        } catch (Exception e) {
            // On any exception during the request, the divider colour stands in for the preview.
            helper.setImageResource(R.id.image_preview, R.color.colorDivider);
        }
        // 时间
        helper.setText(R.id.tv_time, createTime.split(" ")[0]);
    }
}
