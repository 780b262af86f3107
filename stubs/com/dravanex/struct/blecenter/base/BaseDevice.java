// Stand-in for the scale SDK's device-link layer (BLE centre; Bluetooth hardware and the vendor's
// device library can't be had): a device found by the BLE library, identified by MAC, Bluetooth
// name and internal model (4 hex digits).
package com.dravanex.struct.blecenter.base;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public abstract class BaseDevice implements Parcelable {
    private final String mac;
    private final String bluetoothName;
    private final String internalModel;

    protected BaseDevice(String mac, String bluetoothName, String internalModel) {
        this.mac = mac;
        this.bluetoothName = bluetoothName;
        this.internalModel = internalModel;
    }

    protected BaseDevice(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    public String getMac() {
        return mac;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getInternalModel() {
        return internalModel;
    }

    /** Valid when the MAC is a Bluetooth address and the internal model is known. */
    public boolean checkValid() {
        return mac != null && BluetoothAdapter.checkBluetoothAddress(mac) && !TextUtils.isEmpty(internalModel);
    }

    public abstract LibraryDeviceType getLibDeviceType();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(bluetoothName);
        dest.writeString(internalModel);
    }
}
