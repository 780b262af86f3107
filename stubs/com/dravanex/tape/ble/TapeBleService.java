// Stand-in for the scale SDK's device-link layer (tape-ruler service; Bluetooth hardware and the
// vendor's device library can't be had). For now it plays no ruler: starting and stopping do
// nothing. It will play the ruler (issue 12) and then emit the connection states and readings the
// SDK's receiver.RulerListener listens for.
package com.dravanex.tape.ble;

import android.content.Context;

import com.dravanex.tape.model.TapeUser;

public final class TapeBleService {
    private TapeBleService() {
    }

    public static void start(Context context, TapeUser tapeUser) {
    }

    public static void stop(Context context) {
    }
}
