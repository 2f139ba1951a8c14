package com.zenmetix.truckalliance.uitls.common;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;
import com.zenmetix.truckalliance.entity.main.BannerResponse;

/**
 * The banner's loader: each item is a BannerResponse whose picture Glide loads.
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // path must be a BannerResponse; any other banner item type throws ClassCastException
        // here.
        Glide.with(context).load(((BannerResponse) path).getImageUrl()).into(imageView);
    }
}
