package com.zenmetix.truckalliance.module.chat.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmetix.truckalliance.R;

import java.util.List;

/**
 * 群详情的成员头像条: one avatar per member JSON of IMUtils.getGroupMember.
 */
public class MemberImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public MemberImageAdapter(@Nullable List<String> data) {
        super(R.layout.item_member_image, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        loadHead(helper.getView(R.id.image_head), JSON.parseObject(item).getString("imageUrl"));
    }

    /** An avatar from its URL, or the default avatar when there is none. */
    static void loadHead(ImageView view, String imageUrl) {
        // Null and empty URLs both get the default avatar without a request.
        if (TextUtils.isEmpty(imageUrl)) {
            view.setImageResource(R.drawable.ease_default_avatar);
        } else {
            // ALL caches both the original and the resized image on disk. The divider colour shows
            // until the avatar has loaded.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.colorDivider)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(view.getContext()).load(imageUrl).apply(options).into(view);
        }
    }
}
