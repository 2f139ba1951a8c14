/*
 * Drives the photo library for camera and gallery picks with optional crop, then compresses the
 * chosen image with Luban before reporting a file. The library object is made lazily through a
 * permission-checking proxy that calls invoke before each operation. If a permission prompt is
 * pending, the request is kept in invokeParam and handled by handlerPermission when the user
 * answers. Capture and crop output goes to a new timestamped jpg in a temp folder on external
 * storage, which also serves as the compression target folder. Results flow from the library into
 * takeSuccess, takeFail or takeCancel and on to the supplied callbacks.
 */
package com.pritevel.takephoto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

class TakePhotoImpl implements TakePhotoHelperAble, TakePhotoOperationAble, InvokeListener, TakePhoto.TakeResultListener {
    /**
     * Threshold passed to Luban's ignoreBy; images under it are returned without compression.
     */
    private int ingoreSize = 100;
    /**
     * Request parked while a runtime permission prompt is open, read back when the grant result
     * arrives.
     */
    private InvokeParam invokeParam;
    private Fragment fragment;
    private TakePhoto takePhoto;
    private TakePhotoCallback takePhotoCallback;
    private LubanCallback lubanCallback;

    public TakePhotoImpl(Fragment fragment, TakePhotoCallback takePhotoCallback, LubanCallback lubanCallback) {
        this.fragment = fragment;
        this.takePhotoCallback = takePhotoCallback;
        this.lubanCallback = lubanCallback;
    }

    private TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The proxy routes each library call through invoke first, so permission checks happen
            // before camera or gallery access.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new com.jph.takephoto.app.TakePhotoImpl(fragment, this));
        }
        return takePhoto;
    }

    private Uri getDefaultImageUri() {
        File file = getDefaultFile();
        return Uri.fromFile(file);        //获取图片的路径，用来保存拍照后的照片
    }

    @NonNull
    private File getDefaultFile() {
        // The millisecond timestamp gives each call its own name, such as temp/<millis>.jpg. The
        // leading slash is still resolved under the external storage root because File joins
        // parent and child.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        // Creates the temp folder on first use so the library and Luban have somewhere to write.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * Enables the library's correct-image option on the shared library object before each crop
     * flow.
     */
    private void fixCrop() {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setCorrectImage(true);
        getTakePhoto().setTakePhotoOptions(builder.create());
    }

    private CropOptions getSquareCropOptions() {
        // Square 1:1 crop that uses an outside crop screen rather than the library's own crop
        // tool.
        return new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        getTakePhoto().onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
    }

    @Override
    public void handlerPermission(int requestCode, String[] permissions, int[] grantResults) {
        // The library decodes the grant outcome, then continues or fails the parked request
        // through this listener.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);        //权限处理
        PermissionManager.handlePermissionsResult(fragment.getActivity(), type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Called by the proxy before each library operation. WAIT means a prompt is showing, so
        // the call is parked for handlerPermission.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(fragment), invokeParam.getMethod());        //权限处理
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void handlerActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void capture() {
        getTakePhoto().onPickFromCapture(getDefaultImageUri());                //启动拍照
    }


    @Override
    public void captureWithSquareCrop() {
        fixCrop();
        // A fresh file URI is made on every call, so each capture gets its own output file.
        getTakePhoto().onPickFromCaptureWithCrop(getDefaultImageUri(), getSquareCropOptions());        //启动拍照而且裁剪
    }

    @Override
    public void captureWithCrop(CropOptions cropOptions) {
        fixCrop();
        getTakePhoto().onPickFromCaptureWithCrop(getDefaultImageUri(), cropOptions);                //启动拍照而且裁剪
    }

    @Override
    public void chooseGallery() {
        // A plain gallery pick passes no output URI, unlike the crop variants.
        getTakePhoto().onPickFromGallery();        //启动相册选择
    }

    @Override
    public void chooseGalleryWithSquareCrop() {
        fixCrop();
        getTakePhoto().onPickFromGalleryWithCrop(getDefaultImageUri(), getSquareCropOptions());        //启动相册选择
    }

    @Override
    public void chooseGalleryWithCrop(CropOptions cropOptions) {
        fixCrop();
        getTakePhoto().onPickFromGalleryWithCrop(getDefaultImageUri(), cropOptions);        //启动相册选择

    }

    @Override
    public void takeSuccess(TResult result) {
        // Compresses the originally picked image into the temp folder; the compressed file, not
        // the original, is what reaches the success callback.
        Luban.with(fragment.getContext())
                .load(result.getImage().getOriginalPath())
                .ignoreBy(ingoreSize)
                .setTargetDir(getDefaultFile().getParent())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // No null check here, so the lubanCallback given to the constructor must
                        // be non-null; TakePhotoFragment passes itself.
                        lubanCallback.compressionBefore();
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (takePhotoCallback != null) {
                            takePhotoCallback.takeSuccess(file);
                        }
                        lubanCallback.compressionAfter();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression error reuses the fail path with a fixed message and no
                        // library result. compressionAfter still runs, so every onStart is matched
                        // by a finish call.
                        takeFail(null, "图片压缩失败");
                        lubanCallback.compressionAfter();
                    }
                }).launch();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        if (takePhotoCallback != null) {
            takePhotoCallback.takeFail(msg);
        }
    }

    @Override
    public void takeCancel() {
        if (takePhotoCallback != null) {
            takePhotoCallback.takeCancel();
        }
    }
}
