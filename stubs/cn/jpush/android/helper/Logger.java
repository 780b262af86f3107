// Stand-in for JPush/JCore (cn.jpush.android.helper.Logger), not served by any registry.
// Writes to the Android log. Only the members this app calls.
package cn.jpush.android.helper;

import android.util.Log;

public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
