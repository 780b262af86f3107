/*
 * Performs a read of a characteristic through BleManager and hands the bytes, or the failure text,
 * to MyBleReadCallback. stopRead detaches a pending read's callback by key.
 */
package com.m2m.health.function.ble.operate;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.m2m.health.utils.Logger;

/**
 * Read
 */
public class MyBleRead {

    private static final String TAG = "MyBleRead";

    /**
     * The bytes go to the caller unchanged; a failure is reduced to exception.toString(), and a
     * null callback drops both outcomes.
     */
    public void read(BleDevice bleDevice, String uuid_service, String uuid_read, final MyBleReadCallback callback) {
        BleManager.getInstance().read(bleDevice, uuid_service, uuid_read, new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                if (callback != null) {
                    callback.onReadSuccess(data);
                }
            }

            @Override
            public void onReadFailure(BleException exception) {
                if (callback != null) {
                    callback.onReadFailure(exception.toString());
                }
            }
        });
    }

    public void stopRead(BleDevice bleDevice, String readKey) {
        // Removes the callback registered under readKey for this device, so a later result is no
        // longer delivered to it.
        BleManager.getInstance().removeReadCallback(bleDevice, readKey);
        Logger.d(TAG, "stopRead");
    }

    /**
     * Read回调
     */
    public interface MyBleReadCallback {

        void onReadSuccess(byte[] data);

        void onReadFailure(String message);

    }
}
