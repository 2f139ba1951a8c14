/*
 * Binds the user's own forum posts, each a raw JSON string, into rows with a title, pin and delete
 * buttons, an avatar, like and comment counts, and either text or an image grid. Delete and pin
 * clicks go to listeners set by the owner, carrying the row's current adapter position. Taps on
 * the row body go to the adapter's ordinary item click listener. The post's contentType picks the
 * icon drawn before the title and decides whether the pin button is shown at all.
 */
package com.zenmetix.truckalliance.module.personal_center.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.zenmetix.truckalliance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子 适配器
 */

public class MyPostByMeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Optional: a delete click does nothing while no listener is set.
     */
    private OnDeleteListener onDeleteListener;

    /**
     * 删除的回调
     */
    public interface OnDeleteListener{
        void onDelete(int pos);
    }

    private OnTopListener onTopListener;

    /**
     * 置顶的回调
     */
    public interface OnTopListener{
        void onTop(int pos);
    }

    public MyPostByMeAdapter(@Nullable List<String> data) {
        super(R.layout.item_my_post_by_me, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, String item) {

        JSONObject jsonObject = JSON.parseObject(item);

        String title = jsonObject.getString("title");
        boolean isTop = jsonObject.getIntValue("isTop") == 1;

        JSONObject student = jsonObject.getJSONObject("student");
        String imageUrl = student.getString("imageUrl");
        // A post counts as VIP only when isVIP equals the exact string 会员.
        boolean isVip = student.getString("isVIP").equals("会员");
        String name = student.getString("name");

        int likeNum = jsonObject.getIntValue("like");
        int commentCount = jsonObject.getIntValue("commentCount");

        String content = jsonObject.getString("content");
        JSONArray pictures = jsonObject.getJSONArray("pictures");

        helper.setText(R.id.tv_title,  title);
        helper.setText(R.id.tv_stick,isTop ? "已置顶" : "置顶");
        helper.setTextColor(R.id.tv_stick,isTop ?
                ContextCompat.getColor(helper.itemView.getContext(),R.color.colorGray) : ContextCompat.getColor(helper.itemView.getContext(),R.color.colorRed));
        // Pinned rows clear the listener because view holders are recycled. Without this, a row
        // could keep the click handler of an earlier unpinned row.
        if (isTop){
            helper.getView(R.id.tv_stick).setOnClickListener(null);
        }else{
            helper.getView(R.id.tv_stick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, so it stays correct after
                    // rows above are inserted or removed.
                    topForum(helper.getAdapterPosition());
                }
            });
        }
        helper.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteForum(helper.getAdapterPosition());
            }
        });

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.color.colorDivider) //占位图
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(helper.itemView.getContext()).load(imageUrl).apply(options)
                .into((ImageView) helper.getView(R.id.image_author));

        TextView tvName = helper.getView(R.id.tv_author);
        // The author line always shows the fixed text 我, not the name read from the JSON.
        tvName.setText("我");

        if (isVip){
            Drawable drawable = ContextCompat.getDrawable(tvName.getContext(), R.drawable.ic_small_vip_1);
            // Bounds must be set by hand, because setCompoundDrawables draws nothing for a
            // drawable without them, unlike its intrinsic-bounds variant.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            tvName.setCompoundDrawables(null,null,drawable,null);
            tvName.setTextColor(ContextCompat.getColor(tvName.getContext(), R.color.colorYellow));
        }else{
            // Clearing the icon and colour matters for recycled rows that last showed a VIP
            // author.
            tvName.setCompoundDrawables(null,null,null,null);
            tvName.setTextColor(ContextCompat.getColor(tvName.getContext(), R.color.colorBlack));
        }

        helper.setText(R.id.tv_like,likeNum + "");
        helper.setText(R.id.tv_comment,commentCount + "");

        // setGone takes a visibility flag. With no pictures the grid is hidden and the text shown;
        // otherwise the reverse, so a post never shows both.
        if (pictures == null || pictures.size() == 0){
            helper.setGone(R.id.nineGrid,false);
            helper.setGone(R.id.tv_content,true);
            helper.setText(R.id.tv_content,content);
        }else{
            helper.setGone(R.id.nineGrid,true);
            helper.setGone(R.id.tv_content,false);
            NineGridView nineGridView = helper.getView(R.id.nineGrid);

            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            for(int i = 0;i < pictures.size(); i++){
                // Only the first comma-separated part of each url is used, as both thumbnail and
                // full image. "a.jpg,b.jpg" gives a.jpg, while "," splits to an empty array and
                // adds no image.
                String[] split = pictures.getJSONObject(i).getString("url").split(",");
                if (split.length > 0){
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(split[0]);
                    info.setBigImageUrl(split[0]);
                    imageInfo.add(info);
                }
            }
            nineGridView.setAdapter(new NineGridViewClickAdapter(nineGridView.getContext(), imageInfo));
        }

        helper.getView(R.id.fl_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnItemClickListener() != null){
                    // Passes the raw adapter position, with no header count subtracted.
                    getOnItemClickListener().onItemClick(MyPostByMeAdapter.this, helper.itemView,helper.getAdapterPosition());
                }
            }
        });

        TextView tvTitle = helper.getView(R.id.tv_title);

        int posImage;
        // Codes 31 and 32 and any unlisted value all map to forum_tip_3.
        switch (jsonObject.getIntValue("contentType")){
            case 23:
                posImage = R.drawable.forum_tip_1;
                break;
            case 26:
                posImage = R.drawable.forum_tip_2;
                break;
            case 31:
            case 32:
                posImage = R.drawable.forum_tip_3;
                break;
            case 25:
                posImage =R.drawable.forum_tip_4;
                break;
            case 24:
                posImage = R.drawable.forum_tip_5;
                break;
            default:
                posImage = R.drawable.forum_tip_3;
                break;
        }

        // The pin button shows only when the icon is not forum_tip_3. Code 23 keeps it, while code
        // 31 or an unknown code hides it.
        if (posImage == R.drawable.forum_tip_3){
            helper.setGone(R.id.tv_stick,true);
        }else{
            helper.setGone(R.id.tv_stick,false);
        }

        Drawable titleIcon = helper.itemView.getContext()
                .getResources().getDrawable(posImage);
        titleIcon.setBounds(0, 0,  titleIcon.getMinimumWidth(), titleIcon.getMinimumHeight());
        tvTitle.setCompoundDrawables(titleIcon, null, null, null);
    }


    private void deleteForum(int pos) {
        if (onDeleteListener != null){
            onDeleteListener.onDelete(pos);
        }
    }

    private void topForum(int pos) {
        if (onTopListener != null){
            onTopListener.onTop(pos);
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns delete clicks into no-ops.
     */
    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setOnTopListener(OnTopListener onTopListener) {
        this.onTopListener = onTopListener;
    }
}
