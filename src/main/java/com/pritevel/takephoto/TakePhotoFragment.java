/*
 * Headless fragment that owns one TakePhotoImpl, forwards lifecycle, activity-result and
 * permission-result events to it, and relays its outcomes to optional listeners. It passes itself
 * as the fragment and as both callbacks, so the helper's results come back here. From here they go
 * on to whatever listeners are set, or are dropped when none are. The helper is created in
 * onCreate, so getTakePhotoHelper returns null before the fragment has been created.
 */
package com.pritevel.takephoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.io.File;

public class TakePhotoFragment extends Fragment implements TakePhotoCallback, LubanCallback {
    private TakePhotoImpl takePhotoHelper;
    private TakePhotoCallback takePhotoCallback;
    private LubanCallback lubanCallback;

    public TakePhotoImpl getTakePhotoHelper() {
        return takePhotoHelper;
    }

    public void setTakePhotoCallback(TakePhotoCallback takePhotoCallback) {
        this.takePhotoCallback = takePhotoCallback;
    }

    public void setLubanCallback(LubanCallback lubanCallback) {
        this.lubanCallback = lubanCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the state restore on the next line, so the helper can read any request
        // state saved before a recreation.
        takePhotoHelper = new TakePhotoImpl(this, this, this);
        takePhotoHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets the helper write its request state into the bundle that onCreate later receives
        // after a recreation.
        takePhotoHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera, gallery and crop screens return their results to this fragment; the helper turns
        // them into success, fail or cancel callbacks.
        takePhotoHelper.handlerActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper resumes the request that was parked waiting for permission, or reports its
        // failure.
        takePhotoHelper.handlerPermission(requestCode, permissions, grantResults);
    }

    @Override
    public void takeSuccess(File file) {
        if (takePhotoCallback != null) {
            takePhotoCallback.takeSuccess(file);
        }
    }

    @Override
    public void takeFail(String msg) {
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

    @Override
    public void compressionBefore() {
        if (lubanCallback != null) {
            lubanCallback.compressionBefore();
        }
    }

    @Override
    public void compressionAfter() {
        if (lubanCallback != null) {
            lubanCallback.compressionAfter();
        }
    }
}
