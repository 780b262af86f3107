// Stand-in for the scale SDK's device-link layer (BLE centre; Bluetooth hardware and the vendor's
// device library can't be had): outcome of one BLE task.
package com.dravanex.struct.blecenter.exception;

public interface LibResponse {
    boolean isSuccess();

    default boolean match(LibResponse other) {
        return equals(other);
    }
}
