/*
 * Converts between byte arrays, hex strings, integers and UTF-8 text; the text helpers are built
 * on the two byte-array converters.
 */
package com.m2m.health.utils;

import java.nio.charset.StandardCharsets;

public class HexUtils {

    /**
     * Lowercase, two characters a byte, no separator.
     */
    public static String byteToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask moves a negative byte into 0..255 first, so -1 is written as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hex) {
        // Pairs are read from the start. An odd length drops the last character, so "abc" gives
        // the single byte 0xab, and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static int hexToInt(String hex) {
        // "ff" gives 255; values above 7fffffff throw NumberFormatException.
        return Integer.parseInt(hex, 16);
    }

    public static String hexToASCII(String hex) {
        return new String(hexStringToBytes(hex), StandardCharsets.UTF_8);
    }

    public static String ASCIIToHex(String text) {
        return byteToHexString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String byteToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
