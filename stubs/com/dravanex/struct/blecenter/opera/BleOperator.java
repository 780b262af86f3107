// Stand-in for the scale SDK's device-link layer (BLE centre; Bluetooth hardware and the vendor's
// device library can't be had): the BLE library's entry point, holding its main-thread handler and
// its log listeners.
package com.dravanex.struct.blecenter.opera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.struct.blecenter.abstraction.LibLogListener;

public final class BleOperator {
    private static Handler mainHandler;
    private static LibLogListener libLogListener;

    private BleOperator() {
    }

    public static void initLib(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void postDelayedMainHandler(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            mainHandler().postDelayed(runnable, delayMillis);
        }
    }

    public static void removeCallbacksMainHandler(Runnable runnable) {
        if (runnable != null) {
            mainHandler().removeCallbacks(runnable);
        }
    }

    public static void setLibLogListener(LibLogListener listener) {
        libLogListener = listener;
    }

    public static LibLogListener getLibLogListener() {
        return libLogListener;
    }

    /** The wrist-band module is not part of this stand-in, so no wrist listener is ever set. */
    public static LibLogListener getWristLogListener() {
        return null;
    }
}
