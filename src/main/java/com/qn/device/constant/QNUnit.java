package com.qn.device.constant;

/**
 * Marks the SDK's unit-aware API (QNBleApi).
 */
public interface QNUnit {
}
