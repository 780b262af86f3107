/*
 * Thin wrappers over android.util.Base64 with DEFAULT flags, so encoded output contains line
 * breaks.
 */
package com.m2m.health.utils.encrypt;

public final class Base64 {

    public static String encode(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
    }

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
