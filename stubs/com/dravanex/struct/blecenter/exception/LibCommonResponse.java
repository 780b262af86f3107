// Stand-in for the scale SDK's device-link layer (BLE centre; Bluetooth hardware and the vendor's
// device library can't be had): the outcomes every BLE task can have.
package com.dravanex.struct.blecenter.exception;

public enum LibCommonResponse implements LibResponse {
    SUCCESS, TIMEOUT;

    @Override
    public boolean isSuccess() {
        return this == SUCCESS;
    }
}
