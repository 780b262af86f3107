// Stand-in for com.lefu.bluetooth.library.connect.response.BleReadResponse (the scale SDK's copy of a BLE client library), not
// served by any registry. Result of a characteristic read.
package com.lefu.bluetooth.library.connect.response;

public interface BleReadResponse {
    void onResponse(int code, byte[] data);
}
