// Stand-in for com.lefu.bluetooth.library.search.SearchResult (the scale SDK's copy of a BLE client library), not
// served by any registry. One advert seen by a scan.
package com.lefu.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

public class SearchResult {

    public final BluetoothDevice device;
    public final int rssi;
    /** The raw advertising data. */
    public final byte[] scanRecord;
    private final String name;

    public SearchResult(BluetoothDevice device, String name, int rssi, byte[] scanRecord) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return device.getAddress();
    }
}
