package com.m2m.health.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

    /**
     * Whether the phone's location service (GPS or network) is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
