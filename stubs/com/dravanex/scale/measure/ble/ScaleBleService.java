// Stand-in for the scale SDK's device-link layer (connection service of a plain BLE scale;
// Bluetooth hardware and the vendor's device library can't be had). For now it only keeps the
// scale it was started for; it will play the scale (issue 10) and then emit, by local broadcast,
// com.dravanex.ble.BROADCAST_CONNECTION_STATE and com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT,
// _GET_REAL_TIME_DATA, _GET_STORE_DATA and _GET_BATTERY_DATA for the SDK's ScaleEventReceiver.
package com.dravanex.scale.measure.ble;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

public final class ScaleBleService {
    private static volatile BleScale scale;

    private ScaleBleService() {
    }

    public static void start(Context context, BleScale bleScale, BleUser bleUser) {
        scale = bleScale;
    }

    public static void stop(Context context) {
        scale = null;
    }

    /** Taken only while a scale is connected. */
    public static boolean setMeasureFatMode(Context context, boolean measureFat) {
        return scale != null;
    }
}
