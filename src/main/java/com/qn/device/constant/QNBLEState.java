package com.qn.device.constant;

/**
 * The phone's Bluetooth state. QNBleApi.getCurSystemBleState returns its ordinal, so the order is
 * fixed.
 */
public enum QNBLEState {
    Unsupported,
    Unauthiorized,
    PoweredOn,
    PoweredOff,
    Unknown
}
