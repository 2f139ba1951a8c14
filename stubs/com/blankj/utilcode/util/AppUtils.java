// Stands in for utilcode 1.x (com.blankj.utilcode.util.AppUtils): no registry serves a 1.x build for
// the support libraries (isInstallApp was renamed in later ones). Reads the PackageManager.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppUtils {

    private AppUtils() {
    }

    /** The installed version code, or -1 when it cannot be read. */
    public static int getAppVersionCode() {
        PackageInfo info = ownPackage();
        return info == null ? -1 : info.versionCode;
    }

    public static String getAppVersionName() {
        PackageInfo info = ownPackage();
        return info == null ? null : info.versionName;
    }

    public static String getAppName() {
        Context app = Utils.app();
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    /**
     * Any installed package counts here, while utilcode 1.x requires one with a launch intent.
     */
    public static boolean isInstallApp(String packageName) {
        try {
            Utils.app().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo ownPackage() {
        Context app = Utils.app();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
