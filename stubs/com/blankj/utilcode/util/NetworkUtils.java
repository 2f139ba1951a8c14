// Stands in for utilcode 1.x (com.blankj.utilcode.util.NetworkUtils): no registry serves a 1.x build
// for the support libraries. Asks the ConnectivityManager for the active network.
package com.blankj.utilcode.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) Utils.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
