// Stands in for TakePhoto 4.0's PermissionManager (4.0 is not served by any registry). Picking
// from the gallery needs storage, capturing needs the camera too; missing ones are requested
// through the fragment and the call waits until the answer comes back here.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private static final int REQUEST_CODE = 2000;

    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED
    }

    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        String name = method.getName();
        if (!name.startsWith("onPickFrom")) {
            return TPermissionType.NOT_NEED;
        }
        String[] wanted = name.startsWith("onPickFromCapture")
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Fragment fragment = contextWrap.getFragment();
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.NOT_NEED;
        }
        // No answers means the request was interrupted.
        if (grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /** Makes the call that waited for the permissions, or tells the user and the listener it cannot be made. */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        if (type == TPermissionType.DENIED) {
            Toast.makeText(activity, "没有拍照或存储权限", Toast.LENGTH_SHORT).show();
            listener.takeFail(null, "没有拍照或存储权限");
        } else if (type == TPermissionType.GRANTED && invokeParam != null) {
            try {
                invokeParam.getMethod().invoke(invokeParam.getTarget(), invokeParam.getArgs());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
