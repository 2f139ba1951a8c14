/*
 * Styles the profile header: avatar border, name colour and a small VIP badge, then name, address
 * and an avatar image loaded with Glide. The constructor sets defaults of non-VIP and empty
 * strings. The setters chain, and build applies everything to the given view through
 * setPersonalHead.
 */
package com.zenmetix.truckalliance.uitls.personal_center;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenmetix.truckalliance.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 个人中心头部设置
 */
public class PersonalCenterHeadUtils {
    /**
     * 0 means non-VIP; 1 and 2 pick the badge drawn after the name.
     */
    private int vipLevel; //是否是VIP
    private String imageUrl;
    private String name;
    private String address;

    public PersonalCenterHeadUtils() {
        super();
        vipLevel = 0;
        imageUrl = "";
        name = "";
        address = "";

    }

    public PersonalCenterHeadUtils setIsVip(int vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public PersonalCenterHeadUtils setImageHeadUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public PersonalCenterHeadUtils setName(String name) {
        this.name = name;
        return this;
    }

    public PersonalCenterHeadUtils setAddress(String address) {
        this.address = address;
        return this;
    }

    public void build(View view) {
        setPersonalHead(view, vipLevel, imageUrl, name, address);
    }

    private void setPersonalHead(View view, int vipLevel, String imageUrl, String name, String address) {
        CircleImageView imageHead = view.findViewById(R.id.image_head);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvAddress = view.findViewById(R.id.tv_address);
        // Any non-zero level gets the yellow border and name colour; only the badge depends on the
        // exact level.
        if (vipLevel != 0) {
            int color = ContextCompat.getColor(view.getContext(), R.color.colorYellow);
            imageHead.setBorderColor(color);
            tvName.setTextColor(color);
            Drawable drawable = null;
            if (vipLevel == 1) {
                drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_small_vip_1);
            }
            if (vipLevel == 2) {
                 drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_small_vip_2);
            }
            // Bounds are needed for setCompoundDrawables; the badge uses its minimum size and sits
            // at the end of the name.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvName.setCompoundDrawables(null, null, drawable, null);

        } else {
            int color = ContextCompat.getColor(view.getContext(), R.color.colorGray);
            imageHead.setBorderColor(color);
            // The trailing drawable is cleared, so a reused view drops an earlier VIP icon.
            tvName.setCompoundDrawables(null, null, null, null);
            // The name colour is reset to black so a reused view does not keep the VIP yellow.
            tvName.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorBlack));

        }

        tvName.setText(name);
        tvAddress.setText(address);
        // The avatar is centre-cropped and requested at 160 by 160, shows the divider colour while
        // loading, and is cached on disk both as fetched and as transformed.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.color.colorDivider)
                .override(160, 160)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(view.getContext())
                .load(imageUrl)
                .apply(options)
                .into(imageHead);


    }
}
