// Stand-in for the scale SDK's device-link layer (BLE centre; Bluetooth hardware and the vendor's
// device library can't be had): display module of a slim scale.
package com.dravanex.struct.blecenter.constant;

public enum ScreenType {
    DEFAULT, DISPLAY_18888_1
}
