/*
 * Binds replies to the user's forum posts, one raw JSON string per row, into the item_reply_to_me
 * layout. Each row shows the post title, the replier's name and avatar, the time, the text and a
 * count of nested replies. The reply-count label and the comment icon both report the same index
 * to the OnCommentListener. That index is the adapter position minus the header rows, so it points
 * into the data list.
 */
package com.zenmetix.truckalliance.module.personal_center.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.uitls.common.callback.OnCommentListener;

import java.util.List;

/**
 * 回复我的适配器
 */

public class ReplyForumAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Optional: clicks are ignored while this is null.
     */
    private OnCommentListener listener;

    public void setListener(OnCommentListener listener) {
        this.listener = listener;
    }

    public ReplyForumAdapter(@Nullable List<String> data) {
        super(R.layout.item_reply_to_me, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, String item) {

        JSONObject jsonObject = JSON.parseObject(item);
        JSONObject noticeJsonObject = jsonObject.getJSONObject("notice");
        // The title falls back to an empty string when the reply has no notice object.
        String title = "";
        if (noticeJsonObject != null){
            title = noticeJsonObject.getString("title");
        }
        String userName = jsonObject.getString("userName");
        String imageUrl = jsonObject.getString("userImage");
        String content = jsonObject.getString("content");
        String createTime = jsonObject.getString("time");
        int childCommentCount = jsonObject.getIntValue("childCommentCount");

        // An empty or missing userImage shows the bundled default avatar instead of starting a
        // Glide load.
        if (TextUtils.isEmpty(imageUrl)){
            helper.setImageResource(R.id.image_head, R.drawable.ease_default_avatar);
        }else{
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.colorDivider) //占位图
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(helper.itemView.getContext()).load(imageUrl).apply(options)
                    .into((ImageView) helper.getView(R.id.image_head));
        }

        helper.setText(R.id.tv_title, title);
        helper.setText(R.id.tv_name, userName);
        helper.setText(R.id.tv_time, createTime);
        helper.setText(R.id.tv_content, content);
        // The more-replies block shows only when childCommentCount is above zero. A missing count
        // reads as 0 and hides it.
        if (childCommentCount <= 0) {
            helper.setGone(R.id.ll_watch_more,false);
        }else{
            helper.setGone(R.id.ll_watch_more,true);
        }
        // The label is set even when its block is hidden; a count of 5 gives 5条回复.
        helper.setText(R.id.tv_many_reply,childCommentCount + "条回复");
        helper.getView(R.id.tv_many_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // With one header row, a tap at adapter position 3 reports index 2 in the data
                    // list.
                    listener.onComment(helper.getAdapterPosition() - getHeaderLayoutCount());
                }
            }
        });
        helper.getView(R.id.image_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onComment(helper.getAdapterPosition() - getHeaderLayoutCount());
                }
            }
        });
    }
}
