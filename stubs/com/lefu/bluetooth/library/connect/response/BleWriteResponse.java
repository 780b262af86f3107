// Stand-in for com.lefu.bluetooth.library.connect.response.BleWriteResponse (the scale SDK's copy of a BLE client library), not
// served by any registry. Result of a characteristic write.
package com.lefu.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
