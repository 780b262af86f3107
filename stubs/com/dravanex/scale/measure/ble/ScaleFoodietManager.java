// Stand-in for the scale SDK's device-link layer (kitchen-scale connection; Bluetooth hardware and
// the vendor's device library can't be had). It plays the kitchen scale it connects to, telling
// the SDK's KitchenEventReceiver by local broadcast, each intent naming the scale
// (com.dravanex.ble.EXTRA_DEVICE_ADDRESS):
//   startConnect / stopConnect   com.dravanex.ble.BROADCAST_CONNECTION_STATE 2, 1 / 0
//   weigh(...)                   (tests and tries: something lies on the scale) the scale's category
//                                (101) and unit to RealScaleInfoManager's listener, then
//                                com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA with the
//                                weight and its steady, negative, overload and tare flags
package com.dravanex.scale.measure.ble;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.ScaleInfo;

public final class ScaleFoodietManager {
    /** What the stand-in kitchen scale carries at most, in its unit. */
    private static final double CAPACITY = 5000;
    private static final ScaleFoodietManager INSTANCE = new ScaleFoodietManager();
    private Context context;
    private volatile BleScale scale;

    private ScaleFoodietManager() {
    }

    public static ScaleFoodietManager getInstance(Context context) {
        INSTANCE.context = context.getApplicationContext();
        return INSTANCE;
    }

    public void startConnect(BleScale bleScale) {
        scale = bleScale;
        send(state(2));
        send(state(1));
    }

    public void stopConnect() {
        if (scale != null) {
            send(state(0));
        }
        scale = null;
    }

    /** unit: the scale's unit code 1..5; tare: the weight is net of a taken tare. */
    public void weigh(double weight, int unit, boolean steady, boolean tare) {
        if (scale == null) {
            return;
        }
        RealScaleInfoListener listener = RealScaleInfoManager.getInstance().getRealScaleInfoListener();
        if (listener != null) {
            listener.onScaleInfo(new ScaleInfo(101, unit));
        }
        send(intent("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA")
                .putExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", weight)
                .putExtra("com.dravanex.scale.constant.EXTRA_IS_STEADY", steady)
                .putExtra("com.dravanex.scale.constant.EXTRA_IS_WEIGHT_NEGATIVE", weight < 0)
                .putExtra("com.dravanex.scale.constant.EXTRA_IS_WEIGHT_OVERLOAD", weight > CAPACITY)
                .putExtra("com.dravanex.scale.constant.EXTRA_IS_WEIGHT_PEEL", tare));
    }

    private Intent state(int state) {
        return intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE").putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", state);
    }

    private Intent intent(String action) {
        return new Intent(action).putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", scale.getMac());
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
