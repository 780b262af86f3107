/*
 * Persists one boolean under the IsAgreement key in the private app_config preferences file.
 */
package com.m2m.health.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DBAgreement {

    private static final String DB_NAME = "app_config";
    private static final String DB_VALUE_NAME = "IsAgreement";

    public static void putDBAgreement(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(DB_VALUE_NAME, value);
        // apply writes to disk asynchronously, but getDBAgreement in this process sees the new
        // value right away.
        editor.apply();
    }

    public static boolean getDBAgreement(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        // Returns false when nothing has been stored yet.
        return sp.getBoolean(DB_VALUE_NAME, false);
    }

}
