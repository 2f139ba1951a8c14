package com.pritevel.takephoto;

import com.jph.takephoto.model.CropOptions;

/**
 * Photo sources a caller can start: camera or gallery, each plain, square-cropped or cropped with
 * caller options.
 */
interface TakePhotoOperationAble{

    /**
     * 拍照选择
     */
    void capture();

    /**
     * 拍照裁剪选择(正方形)
     */
    void captureWithSquareCrop();

    /**
     * 拍照裁剪选择
     */
    void captureWithCrop(CropOptions cropOptions);

    /**
     * 从相册选择照片
     */
    void chooseGallery();

    /**
     * 从相册选择照片进行裁剪(正方形)
     */
    void chooseGalleryWithSquareCrop();

    /**
     * 从相册选择照片进行裁剪
     */
    void chooseGalleryWithCrop(CropOptions cropOptions);
}
