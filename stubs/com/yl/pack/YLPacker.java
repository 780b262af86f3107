// Stand-in for com.yl.pack.YLPacker, the scale SDK's packer (not served by any registry). Its own
// reversible format, not the vendor's: Base64 (no line breaks) of the UTF-8 text followed by the
// text's CRC32 (4 bytes, big-endian). unpack answers null for anything pack did not make. It packs
// and unpacks data the SDK itself makes (hmac payloads); no licence file is ever made with it.
package com.yl.pack;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

public final class YLPacker {
    private YLPacker() {
    }

    public static String pack(String text) {
        if (text == null) {
            return null;
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(ByteBuffer.allocate(data.length + 4).put(data).putInt(crc(data)).array(), Base64.NO_WRAP);
    }

    public static String unpack(String packed) {
        if (packed == null) {
            return null;
        }
        byte[] all;
        try {
            all = Base64.decode(packed, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (all.length < 4) {
            return null;
        }
        byte[] data = Arrays.copyOf(all, all.length - 4);
        return ByteBuffer.wrap(all, data.length, 4).getInt() == crc(data) ? new String(data, StandardCharsets.UTF_8) : null;
    }

    private static int crc(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        return (int) crc32.getValue();
    }
}
