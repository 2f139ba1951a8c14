/*
 * Binds one forum post per list row from a raw JSON string, which is parsed again on every bind.
 * convert reads the title, pinned flag, author fields under student, like and comment counts,
 * content and pictures, then fills the row. It loads the author avatar through Glide, adds a VIP
 * badge and colour on the name, shows either a nine-image grid or the text body, and draws a type
 * icon before the title. Taps on the fl_click area go to the adapter's item click listener, so
 * hosts use the usual BaseQuickAdapter click API.
 */
package com.zenmetix.truckalliance.module.forum.adapter;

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

public class ForumAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ForumAdapter(@Nullable List<String> data) {
        super(R.layout.item_forum, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, String item) {
        // Post fields sit at the top level of the JSON, while the author's image, VIP label and
        // name sit under the nested student object.
        JSONObject jsonObject = JSON.parseObject(item);
        String title = jsonObject.getString("title");
        // A post counts as pinned only when isTop equals 1; getIntValue yields 0 for a missing
        // key, so an absent flag hides the pinned badge.
        boolean isTop = jsonObject.getIntValue("isTop") == 1;
        JSONObject student = jsonObject.getJSONObject("student");
        String imageUrl = student.getString("imageUrl");
        // VIP status is an exact match against a fixed label string; any other value is treated as
        // a regular member.
        boolean isVip = student.getString("isVIP").equals("会员");
        String name = student.getString("name");
        int likeNum = jsonObject.getIntValue("like");
        int commentCount = jsonObject.getIntValue("commentCount");
        String content = jsonObject.getString("content");
        JSONArray pictures = jsonObject.getJSONArray("pictures");

        // 更新ui
        helper.setText(R.id.tv_title, title);
        helper.setVisible(R.id.tv_stick, isTop);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.color.colorDivider)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(helper.itemView.getContext())
                .load(imageUrl)
                .apply(options)
                .into((ImageView) helper.getView(R.id.image_author));

        TextView tvName = helper.getView(R.id.tv_author);
        tvName.setText(name);
        // Both branches reset the name's drawable and colour because a recycled row keeps whatever
        // the previous bind set; without the else branch, a non-VIP row could show a leftover
        // badge.
        if(isVip) {
            Drawable drawable = ContextCompat.getDrawable(tvName.getContext(),
                    R.drawable.ic_small_vip_1);
            // setCompoundDrawables draws nothing without explicit bounds, so the icon is sized to
            // its intrinsic minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvName.setCompoundDrawables(null, null, drawable, null);
            tvName.setTextColor(ContextCompat.getColor(tvName.getContext(), R.color.colorYellow));
        } else {
            tvName.setCompoundDrawables(null, null, null, null);
            tvName.setTextColor(ContextCompat.getColor(tvName.getContext(), R.color.colorBlack));
        }

        // The counts are joined with an empty string so setText gets text; an int would pick the
        // overload that treats the number as a string resource id.
        helper.setText(R.id.tv_like, likeNum + "");
        helper.setText(R.id.tv_comment, commentCount + "");

        // A row shows either its picture grid or its text body. setGone(id, true) makes a view
        // visible and false removes it from layout, so with no pictures the grid goes and the
        // content shows, and with pictures it is the reverse.
        if (pictures == null || pictures.size() == 0) {
            helper.setGone(R.id.nineGrid, false);
            helper.setGone(R.id.tv_content, true);
            helper.setText(R.id.tv_content, content);
        } else {
            helper.setGone(R.id.nineGrid, true);
            helper.setGone(R.id.tv_content, false);
            NineGridView nineGridView = helper.getView(R.id.nineGrid);
            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            for (int i = 0; i < pictures.size(); i++) {
                // A picture's url may hold several comma-separated addresses, and only the first
                // is used for both thumbnail and full image; for example "a.jpg,b.jpg" gives
                // "a.jpg". A url made only of commas splits into an empty array and is skipped.
                String[] pictureUrl = pictures.getJSONObject(i).getString("url").split(",");
                if(pictureUrl.length > 0) {
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(pictureUrl[0]);
                    info.setBigImageUrl(pictureUrl[0]);
                    imageInfo.add(info);
                }
            }
            // A new click adapter is built on every bind, so a recycled grid shows this row's
            // pictures and not the previous row's.
            NineGridViewClickAdapter adapter = new NineGridViewClickAdapter(nineGridView.getContext(),
                    imageInfo);
            nineGridView.setAdapter(adapter);
        }

        // The listener is set again on each bind and reads the holder's adapter position at click
        // time, so it stays correct after inserts or moves; nothing happens if no item click
        // listener is registered.
        helper.getView(R.id.fl_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getOnItemClickListener() != null) {
                    getOnItemClickListener().onItemClick(ForumAdapter.this, helper.itemView,
                            helper.getAdapterPosition());
                }
            }
        });

        // 标题前面加图标
        int src;
        // contentType picks the icon drawn left of the title. Values 23 to 26 each map to their
        // own drawable, and any other value, including a missing key read as 0, falls back to the
        // default icon.
        switch (jsonObject.getIntValue("contentType")) {
            case 23:
                src = R.drawable.forum_tip_1;
                break;
            case 24:
                src = R.drawable.forum_tip_5;
                break;
            case 25:
                src = R.drawable.forum_tip_4;
                break;
            case 26:
                src = R.drawable.forum_tip_2;
                break;
            default:
                src = R.drawable.forum_tip_3;
        }
        TextView tvTitle = helper.getView(R.id.tv_title);
        Drawable drawable = helper.itemView.getContext().getResources().getDrawable(src);
        // As with the VIP badge, bounds must be set before the drawable is placed at the left of
        // the title.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvTitle.setCompoundDrawables(drawable, null, null, null);
    }
}
