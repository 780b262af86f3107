/*
 * Starts and stops notifications on one characteristic, named by service and characteristic UUID
 * strings, through the BleManager singleton. notify relays the subscribe result and each later
 * value change to MyBleNotifyCallback, with a failure reduced to the exception's text. stopNotify
 * ends the subscription for the same device and UUID pair.
 */
package com.m2m.health.function.ble.operate;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.m2m.health.utils.Logger;

/**
 * Notify
 */
public class MyBleNotify {

    private static final String TAG = "MyBleNotify";

    /**
     * Received values reach onCharacteristicChanged as the same byte arrays; a null callback makes
     * every forwarded event a no-op.
     */
    public void notify(BleDevice bleDevice, String uuid_service, String uuid_notify, final MyBleNotifyCallback callback) {
        BleManager.getInstance().notify(bleDevice, uuid_service, uuid_notify, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                if (callback != null) {
                    callback.onNotifySuccess();
                }
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                if (callback != null) {
                    callback.onNotifyFailure(exception.toString());
                }
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                if (callback != null) {
                    callback.onCharacteristicChanged(data);
                }
            }
        });
    }

    public void stopNotify(BleDevice bleDevice, String uuid_service, String uuid_notify) {
        BleManager.getInstance().stopNotify(bleDevice, uuid_service, uuid_notify);
        // Logged after the library call; no callback is invoked when notifications stop.
        Logger.d(TAG, "stopNotify");
    }

    /**
     * Notify回调
     */
    public interface MyBleNotifyCallback {

        void onNotifySuccess();

        void onNotifyFailure(String message);

        void onCharacteristicChanged(byte[] data);

    }
}
