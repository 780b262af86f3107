package com.m2m.health.utils;

public class STextUtils {

    /**
     * A byte count as text in KB or MB.
     */
    public static String bytes2kb(long bytes) {
        if (bytes >= 1024 * 1024) {
            return String.format("%.2fMB", bytes / (1024f * 1024f));
        }
        return String.format("%.2fKB", bytes / 1024f);
    }
}
