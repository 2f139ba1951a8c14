package com.pritevel.permissionutils;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton like TakePhotoUtils: with() picks the activity, then withPermission,
 * withDenyTip and todo. The run-time request goes through a headless fragment that receives the
 * result.
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    private FragmentActivity activity;
    private String[] permissions = new String[0];
    private String denyTip;

    private PermissionUtils() {
    }

    public static PermissionUtils getInstance() {
        return PermissionUtilsHolder.instance;
    }

    /**
     * Clears the permissions and tip left by any earlier chain, since the singleton keeps them
     * between calls.
     */
    public PermissionUtils with(FragmentActivity activity) {
        this.activity = activity;
        permissions = new String[0];
        denyTip = null;
        return this;
    }

    public PermissionUtils withPermission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionUtils withDenyTip(String tip) {
        this.denyTip = tip;
        return this;
    }

    /**
     * Runs callback.todo() at once when every permission is already granted; otherwise asks for
     * the missing ones and runs it only if all are granted, showing the deny tip if not.
     */
    public void todo(RequestPermissionSuccess callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.todo();
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // Added without executePendingTransactions, which throws when todo() runs inside
            // another transaction (e.g. from a fragment's onCreateView); it asks once created.
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        // A fragment added just above is not attached yet, because the commit runs later, so
        // request stores the permissions until the fragment's onCreate.
        fragment.request(missing.toArray(new String[0]), denyTip, callback);
    }

    private static class PermissionUtilsHolder {
        private static PermissionUtils instance = new PermissionUtils();
    }

    public static class PermissionFragment extends Fragment {
        private static final int REQUEST_CODE = 1;
        private String denyTip;
        private RequestPermissionSuccess callback;
        private String[] pending;

        /**
         * A second call before the result arrives replaces denyTip and callback, so only the
         * latest callback can run.
         */
        void request(String[] permissions, String denyTip, RequestPermissionSuccess callback) {
            this.denyTip = denyTip;
            this.callback = callback;
            if (isAdded()) {
                requestPermissions(permissions, REQUEST_CODE);
            } else {
                pending = permissions;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Sends the permissions that request stored before the fragment was attached, then
            // clears them so a later onCreate does not ask again.
            if (pending != null) {
                requestPermissions(pending, REQUEST_CODE);
                pending = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            // An empty result array counts as denied, as from an interrupted request; for example
            // [GRANTED, DENIED] also ends false and shows the tip.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The callback is cleared before it runs, so the null check above ignores a repeated
            // result for this request.
            RequestPermissionSuccess todo = callback;
            callback = null;
            if (granted) {
                todo.todo();
            } else {
                ToastUtils.showShort(denyTip);
            }
        }
    }
}
