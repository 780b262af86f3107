/*
 * Hashes the UTF-8 bytes of a string with the spongycastle BLAKE2b digest and returns lowercase
 * hex. The length is given in bytes and defaults to 64.
 */
package com.m2m.health.utils.encrypt;

import java.nio.charset.StandardCharsets;

import org.spongycastle.crypto.digests.Blake2bDigest;
import org.spongycastle.util.encoders.Hex;

public class BLAKE2b {

    public static String hash(String input, int hashSize)
    {
        // 1 to 64 bytes is BLAKE2b's range; a size of 32 gives a 256-bit digest, which is 64 hex
        // characters.
        if (hashSize < 1 || hashSize > 64) {
            throw new IllegalArgumentException("Digest size must be between 1 and 64 bytes");
        }
        Blake2bDigest blake2bDigest = new Blake2bDigest(hashSize * 8); // hashSize * 8 to convert bytes to bits
        byte[] inputBytes = input.getBytes(StandardCharsets.UTF_8);
        blake2bDigest.update(inputBytes, 0, inputBytes.length);
        byte[] hash = new byte[hashSize];
        blake2bDigest.doFinal(hash, 0);
        return Hex.toHexString(hash);
    }

    public static String hash(String input)
    {
        return hash(input, 64);
    }

}
