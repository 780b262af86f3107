// Stand-in for the scale SDK's device-link layer (advertiser; Bluetooth hardware and the vendor's
// device library can't be had): the phone advertises to a broadcast scale which unit to show,
// through Android's BluetoothLeAdvertiser. Manufacturer-specific data, company id 0xFFFF, 9 bytes:
// 0-5 the scale's MAC, 6-7 its internal model (big-endian), 8 the unit (UnitTransform codes).
package com.dravanex.scale.measure.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.utils.ScaleBleUtils;

public final class QNAdvertiseManager {
    private static final QNAdvertiseManager INSTANCE = new QNAdvertiseManager();
    private volatile AdvertiseStatusCallback statusCallback;
    private AdvertiseCallback advertising;

    private QNAdvertiseManager() {
    }

    /** The one manager, now reporting to the given callback. */
    public static QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        INSTANCE.statusCallback = callback;
        return INSTANCE;
    }

    public synchronized void advertise(Context context, String mac, String model, int unit) {
        stop(context);
        BluetoothLeAdvertiser advertiser = advertiser(context);
        if (advertiser == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac) || model == null || !model.matches("[0-9A-Fa-f]{4}")) {
            report(false);
            return;
        }
        byte[] payload = new byte[9];
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            payload[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        int modelId = Integer.parseInt(model, 16);
        payload[6] = (byte) (modelId >> 8);
        payload[7] = (byte) modelId;
        payload[8] = (byte) unit;
        AdvertiseCallback callback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                report(true);
            }

            @Override
            public void onStartFailure(int errorCode) {
                report(false);
            }
        };
        try {
            advertiser.startAdvertising(new AdvertiseSettings.Builder().setConnectable(false).build(),
                    new AdvertiseData.Builder().addManufacturerData(ScaleBleUtils.COMPANY_ID, payload).build(), callback);
            advertising = callback;
        } catch (SecurityException e) {
            report(false);
        }
    }

    public synchronized void stop(Context context) {
        BluetoothLeAdvertiser advertiser = advertiser(context);
        if (advertising != null && advertiser != null) {
            try {
                advertiser.stopAdvertising(advertising);
            } catch (SecurityException ignored) {
                // without the permission nothing was started either
            }
        }
        advertising = null;
    }

    private static BluetoothLeAdvertiser advertiser(Context context) {
        BluetoothAdapter adapter = context == null ? null : BleUtils.getBluetoothAdapter(context);
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeAdvertiser();
    }

    private void report(boolean started) {
        AdvertiseStatusCallback callback = statusCallback;
        if (callback == null) {
            return;
        }
        if (started) {
            callback.onStartSuccess();
        } else {
            callback.onStartFailure();
        }
    }
}
