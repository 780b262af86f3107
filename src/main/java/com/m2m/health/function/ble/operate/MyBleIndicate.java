/*
 * Starts and stops indications on one characteristic, named by service and characteristic UUID
 * strings, through the BleManager singleton. indicate relays the subscribe result and each later
 * value change to MyBleIndicateCallback, with a failure reduced to the exception's text.
 * stopIndicate ends the subscription for the same device and UUID pair.
 */
package com.m2m.health.function.ble.operate;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.m2m.health.utils.Logger;

/**
 * Indicate
 */
public class MyBleIndicate {

    private static final String TAG = "MyBleIndicate";

    /**
     * After onIndicateSuccess, each received value arrives through onCharacteristicChanged with
     * the byte array passed on unchanged; a null callback turns every event into a no-op.
     */
    public void indicate(BleDevice bleDevice, String uuid_service, String uuid_indicate, final MyBleIndicateCallback callback) {
        BleManager.getInstance().indicate(bleDevice, uuid_service, uuid_indicate, new BleIndicateCallback() {
            @Override
            public void onIndicateSuccess() {
                if (callback != null) {
                    callback.onIndicateSuccess();
                }
            }

            @Override
            public void onIndicateFailure(BleException exception) {
                if (callback != null) {
                    callback.onIndicateFailure(exception.toString());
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

    public void stopIndicate(BleDevice bleDevice, String uuid_service, String uuid_indicate) {
        BleManager.getInstance().stopIndicate(bleDevice, uuid_service, uuid_indicate);
        // The log line is written after the library call returns; no callback is told that the
        // indication stopped.
        Logger.d(TAG, "stopIndicate");
    }

    /**
     * Indicate回调
     */
    public interface MyBleIndicateCallback {

        void onIndicateSuccess();

        void onIndicateFailure(String message);

        void onCharacteristicChanged(byte[] data);

    }
}
