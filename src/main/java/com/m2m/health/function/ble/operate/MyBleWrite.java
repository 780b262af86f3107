/*
 * Writes bytes to a characteristic through BleManager, taking either a hex string, converted by
 * HexUtils, or a raw byte array. Success per written packet, or the failure text, goes to
 * MyBleWriteCallback. stopWrite detaches a pending write callback by key.
 */
package com.m2m.health.function.ble.operate;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.m2m.health.utils.HexUtils;
import com.m2m.health.utils.Logger;

/**
 * write
 */
public class MyBleWrite {

    private static final String TAG = "MyBleWrite";

    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, String hex, MyBleWriteCallback callback) {
        // Both overloads share one callback adapter; how malformed or odd-length hex is handled is
        // left to HexUtils.hexStringToBytes.
        byte[] data = HexUtils.hexStringToBytes(hex);
        write(bleDevice, uuid_service, uuid_write, data, callback);
    }

    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data, final MyBleWriteCallback callback) {
        BleManager.getInstance().write(bleDevice, uuid_service, uuid_write, data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                if (callback != null) {
                    callback.onWriteSuccess(justWrite);
                }
            }

            @Override
            public void onWriteFailure(BleException exception) {
                if (callback != null) {
                    // Only the exception text reaches the caller.
                    callback.onWriteFailure(exception.toString());
                }
            }
        });
    }

    public void stopWrite(BleDevice bleDevice, String writeKey) {
        // Removes the callback registered under writeKey for this device, so a later write result
        // is not delivered to it.
        BleManager.getInstance().removeWriteCallback(bleDevice, writeKey);
        Logger.d(TAG, "stopWrite");
    }

    /**
     * Write回调
     */
    public interface MyBleWriteCallback {

        void onWriteSuccess(byte[] justWrite);

        void onWriteFailure(String message);

    }
}
