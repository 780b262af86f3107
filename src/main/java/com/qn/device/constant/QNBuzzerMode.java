package com.qn.device.constant;

/**
 * The buzzer setting sent to a user-management scale; DEFAULT leaves the scale's own.
 */
public enum QNBuzzerMode {
    DEFAULT,
    CLOSE,
    OPEN
}
