// Stand-in for the scale SDK's device-link layer (BLE centre; Bluetooth hardware and the vendor's
// device library can't be had): log levels of the BLE library's log lines.
package com.dravanex.struct.blecenter.constant;

public enum LogLevel {
    D("D"), E("E"), I("I");

    private final String description;

    LogLevel(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
