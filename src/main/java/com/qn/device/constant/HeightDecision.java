package com.qn.device.constant;

/**
 * Which height a height scale's body indices are calculated with.
 */
public enum HeightDecision {
    /** The height in the user's profile instead of the measured one. */
    UserInfoHeight
}
