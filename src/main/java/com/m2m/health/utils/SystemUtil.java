/*
 * Reports whether location and Bluetooth are on; the location check defers to LocationUtils.
 */
package com.m2m.health.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class SystemUtil {

    public static boolean isLocationEnabled(Context context) {
        return LocationUtils.isLocationEnabled(context);
    }

    public static boolean isBleEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter, as on a device without Bluetooth, counts as off.
        return adapter != null && adapter.isEnabled();
    }
}
