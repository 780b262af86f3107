// Stand-in for the scale SDK's device-link layer (connection service of a new-protocol WSP Wi-Fi
// scale; Bluetooth hardware and the vendor's device library can't be had). It links to the
// stand-in scale (StandInUserScale, which answers by local broadcast: connection and Wi-Fi states
// 20/34/35, a registered user, the firmware update) and hands it the commands while linked; each
// command is refused (false) while none is.
package com.dravanex.scale.wsp.ble;

import android.content.Context;

import com.dravanex.qnble.scanner.StandInUserScale;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

import java.util.List;

public final class ScaleNewWspService {
    private static volatile StandInUserScale scale;

    private ScaleNewWspService() {
    }

    public static void start(Context context, BleScale bleScale, BleUser bleUser) {
        scale = StandInUserScale.connect(context, bleScale, bleUser, 34, 35);
    }

    public static void stop(Context context) {
        if (scale != null) {
            scale.disconnect();
        }
        scale = null;
    }

    public static boolean identifyWeight(Context context, double weight) {
        if (scale != null) {
            scale.identifyWeight = weight;
        }
        return scale != null;
    }

    public static boolean deleteUser(Context context, List<Integer> userIndexes) {
        return scale != null && scale.deleteUsers(userIndexes);
    }
}
