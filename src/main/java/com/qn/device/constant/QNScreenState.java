package com.qn.device.constant;

/**
 * Whether a scale's screen is lit, as its advertisement tells. Its ordinal travels in
 * QNBleDevice's parcel.
 */
public enum QNScreenState {
    OPEN,
    CLOSE,
    NEW_MODE_OPEN,
    NEW_MODE_CLOSE
}
