// Stand-in for com.lefu.ppbase.util.Logger (the scale SDK's base library), not served by any
// registry. Logs to logcat while enabled (PPBluetoothKit.setDebug); errors always.
package com.lefu.ppbase.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "PPScale";
    public static boolean enabled;

    public static void d(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
