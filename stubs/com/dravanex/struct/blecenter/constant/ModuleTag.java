// Stand-in for the scale SDK's device-link layer (BLE centre; Bluetooth hardware and the vendor's
// device library can't be had): the module a log line comes from.
package com.dravanex.struct.blecenter.constant;

public enum ModuleTag {
    WRIST("WRIST"), CENTER("CENTER");

    public final String tag;

    ModuleTag(String tag) {
        this.tag = tag;
    }
}
