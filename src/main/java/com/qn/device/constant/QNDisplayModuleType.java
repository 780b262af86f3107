package com.qn.device.constant;

/**
 * A scale's display module. Its ordinal travels in QNBleDevice's parcel.
 */
public enum QNDisplayModuleType {
    DEFAULT,
    SIMPLE
}
