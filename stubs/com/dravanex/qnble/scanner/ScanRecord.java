// Stand-in for the scale SDK's device-link layer (scanner; Bluetooth hardware and the vendor's
// device library can't be had): a BLE advertisement (with scan response) parsed into its standard
// AD structures: [length][type][data...] repeated, a length of 0 ending the record. Kept: the local
// name (0x09 complete, else 0x08 shortened) and the manufacturer-specific data (0xFF; the first two
// data bytes are the company id, little-endian, the rest its value).
package com.dravanex.qnble.scanner;

import android.util.SparseArray;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class ScanRecord {
    private final byte[] bytes;
    private final String deviceName;
    private final SparseArray<byte[]> manufacturerSpecificData;

    private ScanRecord(byte[] bytes, String deviceName, SparseArray<byte[]> manufacturerSpecificData) {
        this.bytes = bytes;
        this.deviceName = deviceName;
        this.manufacturerSpecificData = manufacturerSpecificData;
    }

    /** Null when the bytes are null or an AD structure runs past their end. */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        String name = null;
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i++] & 0xFF;
            if (length == 0) {
                break;
            }
            if (i + length > scanRecord.length) {
                return null;
            }
            int type = scanRecord[i] & 0xFF;
            int start = i + 1;
            int dataLength = length - 1;
            if (type == 0x09 || (type == 0x08 && name == null)) {
                name = new String(scanRecord, start, dataLength, StandardCharsets.UTF_8);
            } else if (type == 0xFF && dataLength >= 2) {
                int companyId = (scanRecord[start] & 0xFF) | (scanRecord[start + 1] & 0xFF) << 8;
                manufacturerData.put(companyId, Arrays.copyOfRange(scanRecord, start + 2, start + dataLength));
            }
            i += length;
        }
        return new ScanRecord(scanRecord, name, manufacturerData);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }
}
