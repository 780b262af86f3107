// Stand-in for com.lefu.bluetooth.library.utils.BluetoothLog (the scale SDK's copy of a BLE client library), not
// served by any registry. Logs the client's events while debug is on.
package com.lefu.bluetooth.library.utils;

import android.util.Log;

public class BluetoothLog {

    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void v(String msg) {
        if (debug) {
            Log.v("BluetoothClient", msg);
        }
    }
}
