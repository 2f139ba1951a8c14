/*
 * Reports whether a picked LocalMedia has an empty path, so it cannot be used as an upload image.
 */
package com.zenmetix.truckalliance.uitls.forum_post;

import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;

/**
 * 论坛发表回复
 */
public class ForumPostUtils {
    /**
     * 判断要上传的图片是否可以正常赋值
     */
    public static boolean isEmptyPath(LocalMedia localMedia) {
        return TextUtils.isEmpty(localMedia.getPath());
    }
}
