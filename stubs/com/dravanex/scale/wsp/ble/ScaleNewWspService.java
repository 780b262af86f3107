// Stand-in for the scale SDK's device-link layer (connection service of a new-protocol WSP Wi-Fi
// scale; Bluetooth hardware and the vendor's device library can't be had). For now it only keeps
// the scale it is connected to: each command is taken (true) while one is, refused otherwise. It
// will play the scale (issue 11) and then emit the same broadcasts as ScaleWspBleService.
package com.dravanex.scale.wsp.ble;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

import java.util.List;

public final class ScaleNewWspService {
    private static volatile BleScale scale;

    private ScaleNewWspService() {
    }

    public static void start(Context context, BleScale bleScale, BleUser bleUser) {
        scale = bleScale;
    }

    public static void stop(Context context) {
        scale = null;
    }

    public static boolean identifyWeight(Context context, double weight) {
        return scale != null;
    }

    public static boolean deleteUser(Context context, List<Integer> userIndexes) {
        return scale != null;
    }
}
