// Stand-in for the scale SDK's device-link layer (tape-ruler service; Bluetooth hardware and the
// vendor's device library can't be had). It plays the ruler it is started for, telling the SDK's
// receiver.RulerListener by local broadcast, each intent naming the ruler
// (com.dravanex.ble.EXTRA_DEVICE_ADDRESS):
//   start / stop   com.dravanex.ble.BROADCAST_CONNECTION_STATE 2 (connecting), 1 (connected) / 0
//   read(...)      (tests and tries: the tape is pulled out) ACTION_REAL_TIME_DATA while pulling,
//                  ACTION_RESULT_DATA when the reading is confirmed; EXTRA_VALUE the length,
//                  EXTRA_UNIT the ruler's unit (0 cm, 1 inch)
package com.dravanex.tape.ble;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.tape.model.TapeUser;

public final class TapeBleService {
    public static final String ACTION_REAL_TIME_DATA = "com.dravanex.tape.ACTION_REAL_TIME_DATA";
    public static final String ACTION_RESULT_DATA = "com.dravanex.tape.ACTION_RESULT_DATA";
    public static final String EXTRA_VALUE = "com.dravanex.tape.EXTRA_VALUE";
    public static final String EXTRA_UNIT = "com.dravanex.tape.EXTRA_UNIT";

    private static Context context;
    private static volatile TapeUser tape;

    private TapeBleService() {
    }

    public static void start(Context context, TapeUser tapeUser) {
        TapeBleService.context = context.getApplicationContext();
        tape = tapeUser;
        send(state(2));
        send(state(1));
    }

    public static void stop(Context context) {
        if (tape != null) {
            send(state(0));
        }
        tape = null;
    }

    /** The tape shows value in unit (0 cm, 1 inch); confirmed: the reading is taken. */
    public static void read(double value, int unit, boolean confirmed) {
        if (tape != null) {
            send(intent(confirmed ? ACTION_RESULT_DATA : ACTION_REAL_TIME_DATA).putExtra(EXTRA_VALUE, value).putExtra(EXTRA_UNIT, unit));
        }
    }

    private static Intent state(int state) {
        return intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE").putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", state);
    }

    private static Intent intent(String action) {
        return new Intent(action).putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", tape.getMac());
    }

    private static void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
