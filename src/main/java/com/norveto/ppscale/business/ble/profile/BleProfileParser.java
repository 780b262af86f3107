package com.norveto.ppscale.business.ble.profile;

import android.bluetooth.BluetoothGattCharacteristic;

import com.lefu.bluetooth.library.model.BleGattCharacter;
import com.lefu.bluetooth.library.model.BleGattProfile;
import com.lefu.bluetooth.library.model.BleGattService;
import com.norveto.ppscale.device.BleGattProfileFliterInterface;

import java.util.UUID;

/**
 * Sorts a connected scale's services: Device Information (180A), Battery (180F/2A19), and the
 * scale's own service, whose notify characteristics carry its answers and whose write
 * characteristic takes the commands.
 */
public class BleProfileParser {

    private static final String BASE = "-0000-1000-8000-00805f9b34fb";
    private static final UUID DEVICE_INFO = UUID.fromString("0000180a" + BASE);
    private static final UUID BATTERY = UUID.fromString("0000180f" + BASE);
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19" + BASE);
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;

    public static void parseGattProfile(BleGattProfile profile, BleGattProfileFliterInterface filter) {
        if (profile == null || filter == null) {
            return;
        }
        UUID writeService = null;
        UUID write = null;
        for (BleGattService service : profile.getServices()) {
            UUID id = service.getUUID();
            if (DEVICE_INFO.equals(id)) {
                filter.targetDeviceInfo(id, service.getCharacters());
            } else if (BATTERY.equals(id)) {
                for (BleGattCharacter c : service.getCharacters()) {
                    if (BATTERY_LEVEL.equals(c.getUuid())) {
                        filter.batteryRead(id, c.getUuid());
                    }
                }
            } else if (!(id.toString().startsWith("000018") && id.toString().endsWith(BASE))) {
                for (BleGattCharacter c : service.getCharacters()) {
                    if ((c.getProperty() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        filter.targetNotify(id, c.getUuid());
                    } else if (write == null && (c.getProperty() & WRITE) != 0) {
                        writeService = id;
                        write = c.getUuid();
                    }
                }
            }
        }
        // Last: the write target makes the link writable and the app sends at once, so the
        // notifications that carry the answers are asked for first.
        if (write != null) {
            filter.targetWrite(writeService, write);
        }
    }
}
