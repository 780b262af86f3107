// Stand-in for com.lefu.bluetooth.library.model.BleGattCharacter (the scale SDK's copy of a BLE client library), not
// served by any registry. One characteristic: its UUID and property bits
// (BluetoothGattCharacteristic.PROPERTY_*).
package com.lefu.bluetooth.library.model;

import java.util.UUID;

public class BleGattCharacter {

    private final UUID uuid;
    private final int property;

    BleGattCharacter(UUID uuid, int property) {
        this.uuid = uuid;
        this.property = property;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getProperty() {
        return property;
    }
}
