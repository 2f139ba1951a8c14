/*
 * Binds items given as JSON object strings to item_consult_near rows. Each row shows the item's
 * "title" and an image loaded with Glide, falling back to the launcher icon.
 */
package com.zenmetix.truckalliance.module.consult.adapter;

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

import java.util.List;

public class ConsultNearAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    public ConsultNearAdapter(@Nullable List<String> data) {
        super(R.layout.item_consult_near, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Items are raw JSON text; a missing "image" object throws inside the try below.
        JSONObject jsonObject = JSON.parseObject(item);
        String title = jsonObject.getString("title");

        try {
            // image.url may hold several comma-separated URLs and only the first is loaded, so
            // "a.jpg,b.jpg" shows a.jpg.
            String url = jsonObject.getJSONObject("image").getString("url");
            // Images are center-cropped, show the divider color while loading, and use Glide's
            // full disk caching.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.colorDivider)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(helper.itemView.getContext())
                    .load(url.split(",")[0])
                    .apply(options)
                    .into((ImageView)helper.getView(R.id.image_icon));
        }catch (Exception e){
            // Any exception in the block, such as a missing image object or url, falls back to the
            // launcher icon instead of leaving the row without an image.
            helper.setImageResource(R.id.image_icon, R.mipmap.ic_launcher);
        }

        // The title is set whether or not the image part failed.
        helper.setText(R.id.tv_title, title);

    }

}
