package com.norveto.ppscale.device;

import com.lefu.bluetooth.library.model.BleGattCharacter;

import java.util.List;
import java.util.UUID;

/**
 * What BleProfileParser finds in a connected scale's services.
 */
public interface BleGattProfileFliterInterface {
    /** The characteristic commands are written to; the link is writable from here on. */
    void targetWrite(UUID serviceUUID, UUID uuid);

    /** A characteristic the scale answers through. */
    void targetNotify(UUID serviceUUID, UUID uuid);

    /** The Device Information service and its characteristics. */
    void targetDeviceInfo(UUID uuid, List<BleGattCharacter> list);

    /** The battery level characteristic. */
    void batteryRead(UUID serviceUUID, UUID uuid);
}
