// Stand-in for the scale SDK's device-link layer (BLE centre; Bluetooth hardware and the vendor's
// device library can't be had): screen state a slim scale reports.
package com.dravanex.struct.blecenter.constant;

public enum ScreenState {
    OPEN, CLOSE, NEW_MODE_OPEN, NEW_MODE_CLOSE
}
