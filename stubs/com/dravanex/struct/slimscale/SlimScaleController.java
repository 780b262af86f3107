// Stand-in for the scale SDK's device-link layer (the BLE library's slim-scale module; Bluetooth
// hardware and the vendor's device library can't be had). It plays the slim scale it connects to,
// telling the SDK by local broadcast, each intent naming the scale
// (com.dravanex.ble.EXTRA_DEVICE_ADDRESS):
//   connect / disconnect   com.dravanex.ble.BROADCAST_CONNECTION_STATE 2, 1 / 0
//   commands               taken (true) while a scale is connected, refused (false) otherwise; the
//                          settings, a user slot's curve data and slim settings and the factory
//                          reset are answered with the ACTION_*_RESULT below, EXTRA_STATE 0 done,
//                          1 refused (a user slot beyond the scale's user count)
package com.dravanex.struct.slimscale;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.model.BleUser;
import com.dravanex.struct.slimscale.model.SlimScaleDevice;

import java.util.List;

public final class SlimScaleController {
    public static final String ACTION_DEVICE_CONFIG_RESULT = "com.dravanex.slimscale.ACTION_DEVICE_CONFIG_RESULT";
    public static final String ACTION_CURVE_DATA_RESULT = "com.dravanex.slimscale.ACTION_CURVE_DATA_RESULT";
    public static final String ACTION_SLIM_CONFIG_RESULT = "com.dravanex.slimscale.ACTION_SLIM_CONFIG_RESULT";
    public static final String ACTION_RESTORE_RESULT = "com.dravanex.slimscale.ACTION_RESTORE_RESULT";
    public static final String EXTRA_STATE = "com.dravanex.slimscale.EXTRA_STATE";

    private static Context context;
    private static volatile SlimScaleDevice scale;

    private SlimScaleController() {
    }

    /** The user to measure, the weight unit (BLE form) and the scale's settings go with the connection. */
    public static void connect(Context context, SlimScaleDevice device, BleUser bleUser, int unit, Object config) {
        SlimScaleController.context = context.getApplicationContext();
        scale = device;
        send(state(2));
        send(state(1));
    }

    public static void disconnect(SlimScaleDevice device) {
        if (scale != null && scale == device) {
            send(state(0));
            scale = null;
        }
    }

    public static boolean switchUser(BleUser bleUser) {
        return scale != null;
    }

    public static boolean deleteUsers(List<Integer> users) {
        return scale != null;
    }

    public static boolean identifyWeight(double weight) {
        return scale != null;
    }

    public static boolean updateDeviceConfig(Object config) {
        return answer(ACTION_DEVICE_CONFIG_RESULT, true);
    }

    public static boolean updateUserCurveData(int userIndex, Object curveData) {
        return answer(ACTION_CURVE_DATA_RESULT, scale != null && userIndex <= scale.getTotalUserCount());
    }

    public static boolean updateUserSlimConfig(int userIndex, Object slimConfig) {
        return answer(ACTION_SLIM_CONFIG_RESULT, scale != null && userIndex <= scale.getTotalUserCount());
    }

    public static boolean restoreFactorySettings() {
        return answer(ACTION_RESTORE_RESULT, true);
    }

    /** Taken while connected; the scale then answers done or, when it lacks what is asked, refused. */
    private static boolean answer(String action, boolean done) {
        if (scale != null) {
            send(intent(action).putExtra(EXTRA_STATE, done ? 0 : 1));
        }
        return scale != null;
    }

    private static Intent state(int state) {
        return intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE").putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", state);
    }

    private static Intent intent(String action) {
        return new Intent(action).putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", scale.getMac());
    }

    private static void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
