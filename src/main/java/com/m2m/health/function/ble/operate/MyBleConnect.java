/*
 * Wraps the FastBle connect call so callers get connection events through the narrower
 * MyBleConnectCallback instead of BleGattCallback, and offers null-tolerant isConnected and
 * disconnect helpers. connect maps each library event to one callback method: start and success
 * pass straight through, a failure becomes the exception's text, and a disconnect drops the active
 * flag, device, gatt and status. Every call goes to the shared BleManager singleton, so connection
 * state lives there and not in this object.
 */
package com.m2m.health.function.ble.operate;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.m2m.health.utils.Logger;

/**
 * 连接
 */
public class MyBleConnect {

    private static final String TAG = "MyBleConnect";

    /**
     * A null callback is allowed: the connection is still requested, and each event then does
     * nothing.
     */
    public void connect(final BleDevice bleDevice, final MyBleConnectCallback callback) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                if (callback != null) {
                    callback.onStartConnect();
                }
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                if (callback != null) {
                    // Only exception.toString() reaches the caller; the BleException object itself
                    // is not passed on.
                    callback.onConnectFail(exception.toString());
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                if (callback != null) {
                    callback.onConnectSuccess(bleDevice, gatt, status);
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                if (callback != null) {
                    callback.onDisConnected();
                }
            }
        });
    }

    /**
     * 蓝牙是否已连接？
     */
    public boolean isConnected(BleDevice bleDevice) {
        // A null device reports not connected without asking BleManager.
        if (bleDevice == null) {
            return false;
        }
        return BleManager.getInstance().isConnected(bleDevice);
    }

    /**
     * 断开连接
     */
    public void disconnect(BleDevice device) {
        if (device == null) {
            return;
        }
        Logger.d(TAG, "disconnect: " + device.getName());
        BleManager.getInstance().disconnect(device);
    }

    /**
     * 连接回调
     */
    public interface MyBleConnectCallback {

        void onStartConnect();

        void onConnectFail(String message);

        void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

        void onDisConnected();

    }
}
