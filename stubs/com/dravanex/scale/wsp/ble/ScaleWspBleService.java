// Stand-in for the scale SDK's device-link layer (connection service of an old-protocol WSP Wi-Fi
// scale; Bluetooth hardware and the vendor's device library can't be had). For now it only keeps
// the scale it is connected to: each command is taken (true) while one is, refused otherwise. It
// will play the scale (issue 11) and then emit, by local broadcast, com.dravanex.ble.BROADCAST_CONNECTION_STATE
// (incl. the Wi-Fi states), com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT/_DATA/
// _STORE_DATA/_BATTERY_DATA for ScaleEventReceiver and action_ota_* for OtaEventReceiver.
package com.dravanex.scale.wsp.ble;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

import java.util.List;

public final class ScaleWspBleService {
    private static volatile BleScale scale;

    private ScaleWspBleService() {
    }

    public static void start(Context context, BleScale bleScale, BleUser bleUser) {
        scale = bleScale;
    }

    public static void stop(Context context) {
        scale = null;
    }

    public static boolean setFatMeasurementSwitch(Context context, boolean fatMeasurement, boolean waterBackLight) {
        return scale != null;
    }

    public static boolean identifyWeight(Context context, double weight) {
        return scale != null;
    }

    public static boolean deleteUser(Context context, List<Integer> userIndexes) {
        return scale != null;
    }

    /** Factory reset. */
    public static boolean reset(Context context) {
        return scale != null;
    }
}
