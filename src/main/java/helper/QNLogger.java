package helper;

import android.util.Log;

import com.dravanex.qnble.utils.QNExternalLogManager;

/**
 * The scale SDK's one logger. The parts of a call are joined with spaces and written to the
 * Android log under the tag "QNSDK"; each line also goes to the log listener the app set with
 * QNBleApi.setLogListener.
 */
public final class QNLogger {
    private static final String TAG = "QNSDK";

    private QNLogger() {
    }

    public static void debug(String... parts) {
        Log.d(TAG, emit("D", parts));
    }

    public static void info(String... parts) {
        Log.i(TAG, emit("I", parts));
    }

    public static void warn(String... parts) {
        Log.w(TAG, emit("W", parts));
    }

    public static void error(String... parts) {
        Log.e(TAG, emit("E", parts));
    }

    private static String emit(String level, String... parts) {
        String line = String.join(" ", parts);
        QNExternalLogManager.getInstance().log(level + "/" + TAG + ": " + line);
        return line;
    }
}
