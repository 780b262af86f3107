// Stand-in for the scale SDK's device-link layer (broadcast-scale service; Bluetooth hardware and
// the vendor's device library can't be had). For now it plays no scale: starting and stopping do
// nothing. It will follow the scale's advertisements (issue 10) and then emit, by local broadcast,
// com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT and _GET_REAL_TIME_DATA for the SDK's
// ScaleEventReceiver.
package com.dravanex.scale.measure.broadcast;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

public final class ScaleBroadcastService {
    private ScaleBroadcastService() {
    }

    public static void start(Context context, BleScale bleScale, BleUser bleUser, boolean notCheckGps) {
    }

    public static void stop(Context context) {
    }
}
