// Stand-in for the scale SDK's device-link layer (kitchen-scale connection; Bluetooth hardware and
// the vendor's device library can't be had). For now it plays no scale: connecting and
// disconnecting do nothing. It will play the kitchen scale (issue 12) and then emit, by local
// broadcast, com.dravanex.ble.BROADCAST_CONNECTION_STATE, com.dravanex.ble.BROADCAST_ERROR and
// com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA for the SDK's KitchenEventReceiver.
package com.dravanex.scale.measure.ble;

import android.content.Context;

import com.dravanex.scale.model.BleScale;

public final class ScaleFoodietManager {
    private static final ScaleFoodietManager INSTANCE = new ScaleFoodietManager();

    private ScaleFoodietManager() {
    }

    public static ScaleFoodietManager getInstance(Context context) {
        return INSTANCE;
    }

    public void startConnect(BleScale bleScale) {
    }

    public void stopConnect() {
    }
}
