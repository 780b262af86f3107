// Stand-in for com.lefu.bluetooth.library.connect.listener.BluetoothStateListener (the scale SDK's copy of a BLE client library), not
// served by any registry. The phone's Bluetooth switched on or off.
package com.lefu.bluetooth.library.connect.listener;

public interface BluetoothStateListener {
    void onBluetoothStateChanged(boolean openOrClosed);
}
