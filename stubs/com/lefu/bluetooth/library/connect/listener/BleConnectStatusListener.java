// Stand-in for com.lefu.bluetooth.library.connect.listener.BleConnectStatusListener (the scale SDK's copy of a BLE client library), not
// served by any registry. A link's state changes
// (BluetoothClient.STATUS_CONNECTED / STATUS_DISCONNECTED).
package com.lefu.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
