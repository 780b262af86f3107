// Stand-in for the scale SDK's device-link layer (BLE centre; Bluetooth hardware and the vendor's
// device library can't be had): receiver of the BLE library's log lines.
package com.dravanex.struct.blecenter.abstraction;

public interface LibLogListener {
    void onLog(String log);
}
