/*
 * Binds each list item, a raw JSON string, to a row that shows a title, plain-text content, a
 * preview image and a date. convert parses the string again on every bind and reads title,
 * content, image.url and createTime from it.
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

public class ImageNewsListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ImageNewsListAdapter(@Nullable List<String> data) {
        super(R.layout.item_image_news, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Items are kept as strings and parsed here rather than in advance, so a malformed item
        // only fails when its row is bound.
        JSONObject jsonObject = JSON.parseObject(item);
        String title = jsonObject.getString("title");
        String content = jsonObject.getString("content");
        // image must be a nested object. Its url may hold several comma-separated addresses; for
        // "a.jpg,b.jpg" only "a.jpg" is loaded.
        String firstUrl = jsonObject.getJSONObject("image").getString("url");
        // Only the text before the first space is shown, so a value of the form "day time"
        // displays just the day part.
        String createTime = jsonObject.getString("createTime");
        // content is HTML, and HTMLUtils.getHtmlWord turns it into the text shown in the row.
        String text = HTMLUtils.getHtmlWord(content);

        // 标题
        helper.setText(R.id.tv_title, title);

        // 内容
        helper.setText(R.id.tv_content, text);

        // 图片
        try {
            // Rows are center-cropped, show the divider colour while loading, and are cached on
            // disk.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.colorDivider)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(helper.itemView.getContext())
                    .load(firstUrl.split(",").length > 0 ? firstUrl.split(",")[0] : "")
                    .apply(options)
                    .into((ImageView) helper.getView(R.id.image_preview));
        } catch (Exception e) {
            // Any exception while building the request, such as a null url, leaves the divider
            // colour in place of the image.
            helper.setImageResource(R.id.image_preview, R.color.colorDivider);
        }
        // 时间
        helper.setText(R.id.tv_time, createTime.split(" ")[0]);
    }
}
