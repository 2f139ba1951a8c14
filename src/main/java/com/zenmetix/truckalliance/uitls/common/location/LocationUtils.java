/*
 * Keeps one AMap location client behind a single shared instance and turns its results into
 * LocationCallback calls. init builds the client on the application context and attaches a
 * listener that sends a result to onSuccess when its error code is LOCATION_SUCCESS, and to onFail
 * with the code and info otherwise. Calls must go in the order init, setCallBack,
 * setLocationOption, startLocation, because the last two use the client without a null check.
 * destroy nulls the client, so the next init builds a fresh one.
 */
package com.zenmetix.truckalliance.uitls.common.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One AMap location client for the app: init, setCallBack, setLocationOption, startLocation;
 * destroy releases it (the next init makes a new one).
 */
public class LocationUtils {
    /**
     * Created eagerly and kept for the whole process, so a callback set for one screen stays in
     * place until another replaces it; destroy leaves it set.
     */
    private static final LocationUtils instance = new LocationUtils();
    private AMapLocationClient client;
    private LocationCallback callback;

    private LocationUtils() {
    }

    public static LocationUtils getInstance() {
        return instance;
    }

    public LocationUtils init(Context context) {
        // A second init while a client exists does nothing, so each client gets exactly one
        // listener.
        if (client == null) {
            client = new AMapLocationClient(context.getApplicationContext());
            client.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // The callback is read when a result arrives rather than at init, so a
                    // setCallBack after init still takes effect; with none set, the result is
                    // dropped.
                    if (callback == null) {
                        return;
                    }
                    if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        callback.onSuccess(location);
                    } else {
                        callback.onFail(location.getErrorCode(), location.getErrorInfo());
                    }
                }
            });
        }
        return this;
    }

    public LocationUtils setCallBack(LocationCallback callback) {
        this.callback = callback;
        return this;
    }

    /** One fix, high accuracy with GPS first, with the address (city, district). */
    public LocationUtils setLocationOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        option.setGpsFirst(true);
        // client is null before init and after destroy, so init must come first.
        client.setLocationOption(option);
        return this;
    }

    public void startLocation() {
        client.startLocation();
    }

    public void destroy() {
        if (client != null) {
            client.onDestroy();
            client = null;
        }
    }
}
