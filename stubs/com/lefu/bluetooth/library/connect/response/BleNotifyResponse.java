// Stand-in for com.lefu.bluetooth.library.connect.response.BleNotifyResponse (the scale SDK's copy of a BLE client library), not
// served by any registry. Values a characteristic notifies, and the result of
// turning its notifications on.
package com.lefu.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
