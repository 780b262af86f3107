/*
 * Bridges the scale library's broadcasts for one kitchen scale to a QNBleKitchenDataListener. A
 * RealScaleInfoManager callback, registered at construction, keeps the latest display unit in a
 * field, and onReceive stamps that unit onto each weight reading. Broadcasts are ignored until
 * setDevice supplies a device with a non-empty MAC, and weight data must also come from that MAC.
 * A disconnect or error clears the device, so later broadcasts are dropped until setDevice is
 * called again.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.model.ScaleInfo;
import com.dravanex.utils.NumberUtils;
import com.qn.device.listener.QNBleKitchenDataListener;

import helper.QNLogger;

public class KitchenEventReceiver extends BroadcastReceiver {

    /**
     * May be null; every callback is guarded and only logs in that case.
     */
    private QNBleKitchenDataListener listener;
    private QNBleKitchenDevice device;
    /**
     * Stays 0 until the first kitchen-scale info arrives, and keeps its last value when an unknown
     * unit is reported.
     */
    private int unit;

    public KitchenEventReceiver(QNBleKitchenDataListener listener) {
        this.listener = listener;
        registerScaleListener();
    }

    private void registerScaleListener() {
        RealScaleInfoManager.getInstance().setRealScaleInfoListener(new RealScaleInfoListener() {
            @Override
            public void onScaleInfo(ScaleInfo scaleInfo) {
                // Only scale category 101 updates unit. Scale units 1 through 5 map to 10 through
                // 14 (for example, 3 becomes 12), and any other unit returns without touching the
                // field.
                if (scaleInfo.getScaleCategory() != 101) {
                    return;
                }
                switch (scaleInfo.getScaleUnit()) {
                    case 1:
                        unit = 10;
                        break;
                    case 2:
                        unit = 11;
                        break;
                    case 3:
                        unit = 12;
                        break;
                    case 4:
                        unit = 13;
                        break;
                    case 5:
                        unit = 14;
                        break;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Must be called before any broadcast is handled, and again after each disconnect or error.
     */
    public void setDevice(QNBleKitchenDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every action needs a current device with a MAC, because weight readings are matched
        // against it and all callbacks report it.
        if (intent == null) {
            return;
        }

        if (device == null) {
            QNLogger.debug("KitchenEventReceiver", "当前device为null");
            return;
        }

        String curMac = device.getMac();

        if (TextUtils.isEmpty(curMac)) {
            QNLogger.debug("KitchenEventReceiver", "当前curMac为null");
            return;
        }

        final String action = intent.getAction();
        switch (action) {
            case "com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA": {
                String address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // Exact, case-sensitive match against the stored MAC; readings from any other
                // address are only logged.
                if (!TextUtils.isEmpty(address) && address.equals(curMac)) {
                    boolean isWeightPeel = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_IS_WEIGHT_PEEL", false);
                    double weight = intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", 0.00);
                    boolean weightNegative = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_IS_WEIGHT_NEGATIVE", false);
                    boolean isWeightOverload = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_IS_WEIGHT_OVERLOAD", false);
                    int scaleVersion = intent.getIntExtra("com.dravanex.scale.constant.EXTRA_SCALE_VERSION", 0);
                    final boolean isSteady = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_IS_STEADY", false);

                    double rawWeightRatio = intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHTRADIO", 1.);
                    float roundedRatio = NumberUtils.format((float) rawWeightRatio);
                    Double weightRatio = Double.valueOf(roundedRatio);

                    // A fresh device object carries this reading's flags, its weight and the last
                    // known unit. Identity fields (RSSI, MAC, mode id, name) are copied from the
                    // stored device, which is left unchanged.
                    QNBleKitchenDevice qnBleKitchenDevice = new QNBleKitchenDevice();
                    qnBleKitchenDevice.setBluetooth(true);
                    qnBleKitchenDevice.setNegative(weightNegative);
                    qnBleKitchenDevice.setOverload(isWeightOverload);
                    qnBleKitchenDevice.setPeel(isWeightPeel);
                    qnBleKitchenDevice.setUnit(unit);
                    qnBleKitchenDevice.setWeight(weight);
                    qnBleKitchenDevice.setStable(isSteady);

                    qnBleKitchenDevice.setRSSI(device.getRSSI());
                    qnBleKitchenDevice.setMac(device.getMac());
                    qnBleKitchenDevice.setModeId(device.getModeId());
                    qnBleKitchenDevice.setName(device.getName());
                    if (listener != null) {
                        listener.onGetBleKitchenWeight(qnBleKitchenDevice, weight);
                    } else {
                        QNLogger.debug("KitchenEventReceiver", "当前listener为null");
                    }
                } else {
                    QNLogger.debug("KitchenEventReceiver", "当前address与curMac匹配不上  address: " + address + "  curMac: " + curMac);
                }
            }
            break;
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE": {
                // A missing state defaults to 0, which is handled as disconnected. The stored
                // device is reported for every state change.
                int ble_state = intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0);
                String address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                switch (ble_state) {
                    case 2:
                        if (listener != null) {
                            listener.onBleKitchenConnecting(device);
                        } else {
                            QNLogger.debug("KitchenEventReceiver", "当前listener为null");
                        }
                        QNLogger.info("KitchenEventReceiver", "蓝牙厨房秤正在连接");
                        break;
                    case 1:
                        if (listener != null) {
                            listener.onBleKitchenConnected(device);
                        } else {
                            QNLogger.debug("KitchenEventReceiver", "当前listener为null");
                        }
                        QNLogger.info("KitchenEventReceiver", "蓝牙厨房秤已连接");
                        break;
                    case -1:
                    case 0:
                        if (listener != null) {
                            listener.onBleKitchenDisconnected(device);
                            // Cleared only when a listener exists, so with no listener the device
                            // stays set and later broadcasts are still processed.
                            device = null;
                        } else {
                            QNLogger.debug("KitchenEventReceiver", "当前listener为null");
                        }
                        QNLogger.info("KitchenEventReceiver", "蓝牙厨房秤已断开连接");
                        break;
                    default:
                        break;
                }
            }
            break;
            case "com.dravanex.ble.BROADCAST_ERROR": {
                // A missing code defaults to 0. As with a disconnect, the device is cleared only
                // when a listener received the error.
                int errCode = intent.getIntExtra("com.dravanex.ble.EXTRA_ERROR_CODE", 0);
                if (listener != null) {
                    listener.onBleKitchenError(device, errCode);
                    device = null;
                } else {
                    QNLogger.debug("KitchenEventReceiver", "当前listener为null");
                }
            }
            break;
        }
    }
}
