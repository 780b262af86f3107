// Stand-in for the scale SDK's device-link layer (BLE centre; Bluetooth hardware and the vendor's
// device library can't be had): kinds of device the BLE library handles.
package com.dravanex.struct.blecenter.base;

public enum LibraryDeviceType {
    SLIM_SCALE
}
