/*
 * Process-wide singleton front end. with() finds or adds the headless TakePhotoFragment on an
 * activity, the optional setters attach listeners, and each operation delegates to that fragment's
 * helper. Calls must come in the order with, then setters, then an operation, because the fragment
 * field is null until with has run. The field points at the fragment of the last activity passed
 * in. Because the fragment is found by tag, repeated with calls on one activity reuse it and keep
 * its helper and state.
 */
package com.pritevel.takephoto;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.jph.takephoto.model.CropOptions;

public class TakePhotoUtils implements TakePhotoOperationAble{
    /**
     * Tag under which the headless fragment is added and later found again.
     */
    private static String TAG = "TakePhotoUtils";
    private TakePhotoFragment takePhotoFragment = null;

    private TakePhotoUtils() {
    }

    public static TakePhotoUtils getInstance() {
        return TakePhotoUtilsHolder.instance;
    }

    private TakePhotoFragment getTakePhotoFragment(FragmentActivity activity) {
        TakePhotoFragment takePhotoFragment = findTakePhotoFragment(activity);
        boolean isNewInstance = takePhotoFragment == null;
        if (isNewInstance) {
            takePhotoFragment = new TakePhotoFragment();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .add(takePhotoFragment, TAG)
                    .commitAllowingStateLoss();
            // Runs the add at once so the fragment is attached and its onCreate has built the
            // helper before an operation follows with().
            fragmentManager.executePendingTransactions();
        }
        return takePhotoFragment;
    }

    private TakePhotoFragment findTakePhotoFragment(FragmentActivity activity) {
        return (TakePhotoFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    public TakePhotoUtils with(@NonNull FragmentActivity activity) {
        takePhotoFragment = getTakePhotoFragment(activity);
        // Clears listeners left by an earlier caller, since the fragment outlives a single
        // request.
        takePhotoFragment.setTakePhotoCallback(null);
        takePhotoFragment.setLubanCallback(null);
        return this;
    }

    public TakePhotoUtils setTakePhotoCallback(TakePhotoCallback takePhotoCallback) {
        takePhotoFragment.setTakePhotoCallback(takePhotoCallback);
        return this;
    }

    public TakePhotoUtils setLubanCallback(LubanCallback lubanCallback) {
        takePhotoFragment.setLubanCallback(lubanCallback);
        return this;
    }

    /**
     * Holder idiom: the instance is built when this class first loads on the first getInstance
     * call, and JVM class initialisation makes that creation thread-safe.
     */
    private static class TakePhotoUtilsHolder {
        private static TakePhotoUtils instance = new TakePhotoUtils();
    }

    @Override
    public  void capture() {
        takePhotoFragment.getTakePhotoHelper().capture();
    }

    @Override
    public  void captureWithSquareCrop() {
        takePhotoFragment.getTakePhotoHelper().captureWithSquareCrop();
    }

    @Override
    public  void captureWithCrop(CropOptions cropOptions) {
        takePhotoFragment.getTakePhotoHelper().captureWithCrop(cropOptions);

    }

    @Override
    public  void chooseGallery() {
        takePhotoFragment.getTakePhotoHelper().chooseGallery();

    }

    @Override
    public  void chooseGalleryWithSquareCrop() {
        takePhotoFragment.getTakePhotoHelper().chooseGalleryWithSquareCrop();

    }

    @Override
    public  void chooseGalleryWithCrop(CropOptions cropOptions) {
        takePhotoFragment.getTakePhotoHelper().chooseGalleryWithCrop(cropOptions);

    }
}
