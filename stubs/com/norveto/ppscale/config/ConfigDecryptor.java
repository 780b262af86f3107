// Stand-in for the scale SDK's ConfigDecryptor, which decrypts the device-config list the maker
// issues for an app key and secret. Neither the maker's keys nor its cipher can be had, so this
// decrypts nothing: every call refuses, and the SDK's key check stays in force.
package com.norveto.ppscale.config;

import android.content.Context;

public class ConfigDecryptor {

    public static String decodeConfigs(Context context, String appKey, String appSecret, String configPath) {
        throw new IllegalStateException("ConfigDecryptor: " + configPath + " can't be decrypted with this key");
    }

    public static String decrypt(String appKey, String appSecret, String cipherText) {
        throw new IllegalStateException("ConfigDecryptor: the device config can't be decrypted with this key");
    }
}
