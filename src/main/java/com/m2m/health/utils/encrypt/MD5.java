/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or the 16 characters from its
 * middle.
 */
package com.m2m.health.utils.encrypt;

import java.security.MessageDigest;

public class MD5 {

    public static String encrypt32(String str) {
        try {
            byte[] bytes=MessageDigest.getInstance("MD5").digest(str.getBytes());
            StringBuffer buffer=new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking maps byte -1 to 255, and the zero pad keeps two digits per byte, so 0x0a
                // gives 0a.
                int r=bytes[i] & 0xff;
                if (r < 0x10) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(r));
            }

            return buffer.toString();
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String encrypt16(String str) {
        return encrypt32(str).substring(8,24);
    }
}
