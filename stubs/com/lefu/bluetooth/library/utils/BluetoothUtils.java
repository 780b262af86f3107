// Stand-in for com.lefu.bluetooth.library.utils.BluetoothUtils (the scale SDK's copy of a BLE client library), not
// served by any registry. The phone's Bluetooth switch.
package com.lefu.bluetooth.library.utils;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtils {

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean openBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.enable();
    }
}
