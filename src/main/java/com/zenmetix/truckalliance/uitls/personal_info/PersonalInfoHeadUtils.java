/*
 * Loads a head image into the image_head ImageView of a given view with Glide. Callers chain
 * setImageUrl, then call buide; without a prior setImageUrl, the empty-string default is what gets
 * loaded.
 */
package com.zenmetix.truckalliance.uitls.personal_info;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenmetix.truckalliance.R;

public class PersonalInfoHeadUtils {
    private String imageHeadUrl="";
    public PersonalInfoHeadUtils setImageUrl(String url){
        this.imageHeadUrl=url;
        return this;
    }
    public void buide(View view){
        setPersonalHead(view,imageHeadUrl);
    }

    private void setPersonalHead(View view, String imageUrl) {
        ImageView ivHead=view.findViewById(R.id.image_head);

        // Center-crops the image to 160 by 160, shows the colorDivider color until loading ends,
        // and uses DiskCacheStrategy.ALL.
        RequestOptions options=new RequestOptions()
                .centerCrop()
                .placeholder(R.color.colorDivider)
                .override(160,160)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(view.getContext())
                .load(imageUrl)
                .apply(options)
                .into(ivHead);
    }
}
