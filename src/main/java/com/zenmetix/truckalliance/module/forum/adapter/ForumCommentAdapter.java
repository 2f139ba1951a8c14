/*
 * Binds comment rows from raw JSON strings, showing the avatar, name, time, text and a reply-count
 * link. The reply-count link and the per-row reply button both report the tapped item's data index
 * to the OnCommentListener given to setListener. The reply button also requires login, and it is
 * shown only when the adapter was built with isReply true. Without a listener, taps on either do
 * nothing.
 */
package com.zenmetix.truckalliance.module.forum.adapter;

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
import com.zenmetix.truckalliance.dialog.TipDialogHandler;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.login.activity.LoginActivity;
import com.zenmetix.truckalliance.uitls.common.callback.OnCommentListener;

import java.util.List;

public class ForumCommentAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * When true, each row shows its reply button; the single-argument constructor defaults it to
     * true.
     */
    private boolean isReply;

    private OnCommentListener listener;

    public void setListener(OnCommentListener listener) {
        this.listener = listener;
    }

    public ForumCommentAdapter(@Nullable List<String> data) {
        this(data, true);
    }

    public ForumCommentAdapter(@Nullable List<String> data, boolean isReply) {
        super(R.layout.item_forum_comment, data);
        this.isReply = isReply;
    }

    @Override
    protected void convert(final BaseViewHolder helper, String item) {
        // Each comment is a flat JSON object, and childCommentCount reads as 0 when the key is
        // missing.
        JSONObject jsonObject = JSON.parseObject(item);
        String content = jsonObject.getString("content");
        String userName = jsonObject.getString("userName");
        String imageUrl = jsonObject.getString("userImage");
        String createTime = jsonObject.getString("time");
        int childCommentCount = jsonObject.getIntValue("childCommentCount");

        // Rows without an avatar URL get the bundled default image directly instead of a Glide
        // load, which also replaces any image left from a recycled row.
        if(TextUtils.isEmpty(imageUrl)) {
            helper.setImageResource(R.id.image_head, R.drawable.ease_default_avatar);
        } else {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.colorDivider)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(helper.itemView.getContext())
                    .load(imageUrl)
                    .apply(options)
                    .into((ImageView) helper.getView(R.id.image_head));
        }

        helper.setText(R.id.tv_name, userName);
        helper.setText(R.id.tv_time, createTime);
        helper.setText(R.id.tv_content, content);
        // The block for more replies shows only with a positive count; setGone(id, true) shows it
        // and false removes it from layout.
        if(childCommentCount <= 0) {
            helper.setGone(R.id.ll_watch_more, false);
        } else {
            helper.setGone(R.id.ll_watch_more, true);
        }

        // The count text is set even when the block is hidden; for example, 3 gives "3" followed
        // by the fixed reply suffix.
        helper.setText(R.id.tv_many_reply, childCommentCount + "条回复");
        helper.getView(R.id.tv_many_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    // Adapter positions include header views, so the header count is subtracted to
                    // get the index into the data list; with one header, adapter position 3
                    // becomes data item 2.
                    listener.onComment(helper.getAdapterPosition() - getHeaderLayoutCount());
                }
            }
        });

        helper.getView(R.id.image_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    // Replying needs a signed-in user; otherwise a tip dialog offers to stay,
                    // whose handler does nothing, or to go to the login screen. The listener check
                    // comes first, so without a listener a logged-out tap shows no dialog either.
                    if(LoginModel.getInstance().isLogin()) {
                        listener.onComment(helper.getAdapterPosition() - getHeaderLayoutCount());
                    } else {
                        new TipDialogHandler()
                                .setTitle(helper.itemView.getContext().getString(R.string.tip_system))
                                .setMessage(helper.itemView.getContext().getString(R.string.tip_login))
                                .setNegative(helper.itemView.getContext().getString(R.string.tip_watch_again),
                                        new TipDialogHandler.OnTipDialogListener() {
                            @Override
                            public void onClick() {

                            }
                        }).setPosition(helper.itemView.getContext().getString(R.string.tip_go_login),
                                new TipDialogHandler.OnTipDialogListener() {
                            @Override
                            public void onClick() {
                                LoginActivity.start(helper.itemView.getContext());
                            }
                        }).showDialog(helper.itemView.getContext());
                    }
                }
            }
        });

        // Visibility is set again on every bind. With isReply false the reply button is removed,
        // leaving the reply-count link as the only way to reach the listener.
        if(isReply) {
            helper.setGone(R.id.image_comment, true);
        } else {
            helper.setGone(R.id.image_comment, false);
        }
    }
}
