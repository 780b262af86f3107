/*
 * Runs one-shot AMap location requests through a single shared instance. Each request tears down
 * the previous client and builds a new one. A successful fix is stored in Hawk, then the fix or an
 * error is reported to the caller's listener.
 */
package com.m2m.health.function.amap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.orhanobut.hawk.Hawk;

/**
 * One-shot location through AMap. A fix is kept in Hawk as "Longitude"/"Latitude" for the page.
 */
public class LocationManager {
    private static LocationManager instance;
    private AMapLocationClient client;

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public void getOneLocation(Context context, LocationListener listener) {
        // Stops any earlier client first, so only the newest request's listener is called.
        destroy();
        try {
            client = new AMapLocationClient(context.getApplicationContext());
        } catch (Exception e) {
            // A client that cannot be built is reported as code -1 with the exception's message,
            // and nothing is started.
            listener.onError(-1, e.getMessage());
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.setLocationListener(location -> {
            if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // The fix is written to Hawk before the listener runs, so the listener can already
                // read it back.
                Hawk.put("Longitude", location.getLongitude());
                Hawk.put("Latitude", location.getLatitude());
                listener.onLocationChanged(location);
            } else {
                // A null result becomes code -1 with an empty message; otherwise AMap's own error
                // code and info are passed on.
                listener.onError(location == null ? -1 : location.getErrorCode(),
                        location == null ? "" : location.getErrorInfo());
            }
        });
        client.startLocation();
    }

    public void destroy() {
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
            client = null;
        }
    }
}
