// Stand-in for the scale SDK's device-link layer (byte helpers; the vendor's device library can't
// be had): bytes as upper-case hex, two digits a byte, no separators.
package com.dravanex.scale.utils;

public final class ConvertUtils {
    private ConvertUtils() {
    }

    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
