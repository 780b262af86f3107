/*
 * Forwards OTA broadcasts for one device to a QNBleOTAListener, ignoring them until setDevice
 * supplies a device with a non-empty MAC.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qn.device.listener.QNBleOTAListener;

import helper.QNLogger;

public class OtaEventReceiver extends BroadcastReceiver {

    private QNBleOTAListener listener;
    private QNBleDevice device;

    public OtaEventReceiver(QNBleOTAListener listener) {

        this.listener = listener;
    }

    public QNBleOTAListener getListener() {
        return listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (device == null) {
            QNLogger.debug("QNBleOTAEventReceiver", "当前device为null");
            return;
        }

        String curMac = device.getMac();

        if (TextUtils.isEmpty(curMac)) {
            QNLogger.debug("QNBleOTAEventReceiver", "当前curMac为null");
            return;
        }

        final String action = intent.getAction();
        // The listener is called without a null check, so it must be non-null. The device is never
        // matched against an address in the intent, and it is not cleared after completion or
        // failure.
        switch (action) {
            case "action_ota_start": {
                listener.onOTAStart(device);
            }
            break;
            case "action_ota_progress": {
                int progress = intent.getIntExtra("extra_ota_progress", 0);
                // Progress defaults to 0 when the extra is missing, and the third argument is
                // always 0.
                listener.onOTAProgress(device, progress, 0);
            }
            break;
            case "action_ota_completed": {
                listener.onOTACompleted(device);
            }
            break;
            case "action_ota_upgrading": {
                listener.onOTAUpgrading(device);
            }
            break;
            case "com.dravanex.ble.BROADCAST_ERROR":
            case "action_ota_failed": {
                // A generic error broadcast and an OTA failure both end in onOTAFailed, with code
                // 0 when the extra is missing.
                int errCode = intent.getIntExtra("com.dravanex.ble.EXTRA_ERROR_CODE", 0);
                listener.onOTAFailed(device, errCode);
            }
            break;
        }
    }
}
