package com.norveto.ppscale.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {

    /**
     * Upper-case hex, two characters a byte; "" for null.
     */
    public static String byteToString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * Hex of UTF-8 text back to the text.
     */
    public static String hexStringToString(String hex) {
        return new String(hexToBytes(hex), StandardCharsets.UTF_8);
    }

    /**
     * Hex to int; throws NumberFormatException on "" or bad digits.
     */
    public static int hexToTen(String hex) {
        return Integer.parseInt(hex, 16);
    }
}
