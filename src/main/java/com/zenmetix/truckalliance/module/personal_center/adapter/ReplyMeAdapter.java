/*
 * Binds replies addressed to the user, one raw JSON string per row, into the same layout used for
 * forum replies. A row with a notice object is treated as a comment on a post: its title is the
 * post title and the comment icon stays visible. Otherwise the title is the content of the comment
 * being replied to, and the icon is hidden. Both clickable views report the data index to the
 * OnCommentListener.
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

public class ReplyMeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private OnCommentListener listener;

    public void setListener(OnCommentListener listener) {
        this.listener = listener;
    }

    public ReplyMeAdapter(@Nullable List<String> data) {
        super(R.layout.item_reply_to_me, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, String item) {

        // Set by whether a notice object exists, and used at the end to show or hide the comment
        // icon.
        boolean isComment;

        JSONObject jsonObject = JSON.parseObject(item);
        JSONObject noticeJsonObject = jsonObject.getJSONObject("notice");
        String title = "";
        if (noticeJsonObject != null){
            title = noticeJsonObject.getString("title");
            isComment = true;
        }else{
            isComment = false;
            // When neither notice nor comment is present, the title stays empty.
            JSONObject comment = jsonObject.getJSONObject("comment");
            if (comment != null){
                title = comment.getString("content");
            }
        }

        String content = jsonObject.getString("content");
        String createTime = jsonObject.getString("time");
        int childCommentCount = jsonObject.getIntValue("childCommentCount");
        JSONObject student = jsonObject.getJSONObject("student");
        // Fallback name and empty image for a reply whose student object is missing. The empty
        // image then selects the default avatar below.
        String userName = "该用户不存在";
        String imageUrl = "";
        if (student != null){
            userName = student.getString("name");
            imageUrl = student.getString("imageUrl");
        }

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
        // Hidden when childCommentCount is 0 or the field is absent, which getIntValue reads as 0.
        if (childCommentCount <= 0) {
            helper.setGone(R.id.ll_watch_more,false);
        }else{
            helper.setGone(R.id.ll_watch_more,true);
        }
        helper.setText(R.id.tv_many_reply,childCommentCount + "条回复");
        helper.getView(R.id.tv_many_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // Subtracting the header count turns the adapter position into an index into
                    // the data list.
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
        // Applied last, so the icon's visibility follows the notice check even though its click
        // listener was set just above. A hidden icon cannot be tapped.
        helper.setGone(R.id.image_comment,isComment);
    }
}
