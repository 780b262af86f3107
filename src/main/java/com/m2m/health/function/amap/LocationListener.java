/*
 * Receives the outcome of one location request: the fix, or an error code and message.
 */
package com.m2m.health.function.amap;

import com.amap.api.location.AMapLocation;

public interface LocationListener {

    void onLocationChanged(AMapLocation aMapLocation);

    void onError(int code, String msg);
}
