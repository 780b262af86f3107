// Stand-in for com.lefu.bluetooth.library.connect.response.BleConnectResponse (the scale SDK's copy of a BLE client library), not
// served by any registry. Result of BluetoothClient.connect: code 0 and the
// discovered services, or a failure code and null.
package com.lefu.bluetooth.library.connect.response;

import com.lefu.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
