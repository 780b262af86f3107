package com.dravanex.utils;

/**
 * Number formatting for scale readings.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /** Rounded half up to two decimals, e.g. 0.1 (a ratio carried as a double) stays 0.1. */
    public static float format(float value) {
        return Math.round(value * 100) / 100f;
    }
}
