package com.zenmetix.truckalliance.uitls.common.location;

import com.amap.api.location.AMapLocation;

/**
 * Result of one LocationUtils fix; onFail gets AMap's error code and info.
 */
public interface LocationCallback {
    /**
     * Only called with a fix whose error code is AMapLocation.LOCATION_SUCCESS.
     */
    void onSuccess(AMapLocation location);

    void onFail(int code, String info);
}
