// Stand-in for the scale SDK's device-link layer (height-scale service; Bluetooth hardware and the
// vendor's device library can't be had). For now it only keeps whether a height scale is
// connected: each command is answered true while one is, false otherwise. It will play the
// height scale (issue 12) and then emit, by local broadcast, com.dravanex.ble.BROADCAST_CONNECTION_STATE,
// com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT/_DATA and
// com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL for ScaleEventReceiver, and the config and
// Wi-Fi answers for ScaleAlertReceiver.
package com.dravanex.heightscale.ble;

import android.content.Context;

import com.dravanex.heightscale.model.HeightDeviceInfo;
import com.dravanex.heightscale.model.HeightScaleWiFIInfo;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

public final class HeightScaleBleService {
    private static volatile BleScale scale;

    public interface ResultCallback {
        void onResult(boolean success);
    }

    private HeightScaleBleService() {
    }

    public static void start(Context context, BleScale bleScale, BleUser bleUser) {
        scale = bleScale;
    }

    public static void stop(Context context) {
        scale = null;
    }

    public static void switchHeightScaleUser(Context context, BleUser bleUser) {
    }

    public static void setHeightScaleConfig(Context context, HeightDeviceInfo info) {
    }

    public static void getHeightScaleConfig(Context context, ResultCallback callback) {
        callback.onResult(scale != null);
    }

    public static void getHeightScaleWifiConfig(Context context, ResultCallback callback) {
        callback.onResult(scale != null);
    }

    public static void clearHeightScaleWifiConfig(Context context, ResultCallback callback) {
        callback.onResult(scale != null);
    }

    public static void resetHeightScale(Context context, ResultCallback callback) {
        callback.onResult(scale != null);
    }

    public static void scanWifi(Context context, ResultCallback callback) {
        callback.onResult(scale != null);
    }

    public static void startPairHeightScaleWifi(Context context, HeightScaleWiFIInfo info, ResultCallback callback) {
        callback.onResult(scale != null);
    }
}
