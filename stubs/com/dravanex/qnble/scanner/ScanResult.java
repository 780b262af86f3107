// Stand-in for the scale SDK's device-link layer (scanner; Bluetooth hardware and the vendor's
// device library can't be had): one scan result, the device with its parsed advertisement and
// signal strength. Parcelable, so BleScanService can hand it on in a broadcast.
package com.dravanex.qnble.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class ScanResult implements Parcelable {
    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            return new ScanResult(in.readParcelable(BluetoothDevice.class.getClassLoader()),
                    ScanRecord.parseFromBytes(in.createByteArray()), in.readInt(), (Long) in.readValue(Long.class.getClassLoader()));
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };

    private final BluetoothDevice device;
    private final ScanRecord scanRecord;
    private final int rssi;
    /** When the advertisement was received (elapsed-realtime nanoseconds), null when unknown. */
    private final Long timestampNanos;

    public ScanResult(BluetoothDevice device, ScanRecord scanRecord, int rssi, Long timestampNanos) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.timestampNanos = timestampNanos;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    /** The name the device advertises, null when it advertises none. */
    public String getTruthLocalName() {
        return scanRecord == null ? null : scanRecord.getDeviceName();
    }

    /** The advertised name, else the name the system knows the device by. */
    public String getLocalName() {
        String name = getTruthLocalName();
        if (name == null && device != null) {
            try {
                name = device.getName();
            } catch (SecurityException e) {
                name = null;
            }
        }
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeByteArray(scanRecord == null ? null : scanRecord.getBytes());
        dest.writeInt(rssi);
        dest.writeValue(timestampNanos);
    }

    @Override
    public String toString() {
        return "ScanResult{mac=" + getMac() + ", name=" + getTruthLocalName() + ", rssi=" + rssi + ", timestampNanos=" + timestampNanos + '}';
    }
}
