// Stand-in for the scale SDK's device-link layer (WSP scale manager; Bluetooth hardware and the
// vendor's device library can't be had). It takes the eight-electrode resistances offered for
// overwriting and does nothing with them: the stand-in user scale takes no measurements.
package com.dravanex.scale.wsp.ble;

import android.content.Context;

import com.dravanex.scale.model.EightResistanceData;

public final class ScaleWspBleServiceManager {
    private static final ScaleWspBleServiceManager INSTANCE = new ScaleWspBleServiceManager();

    private ScaleWspBleServiceManager() {
    }

    public static ScaleWspBleServiceManager getInstance(Context context) {
        return INSTANCE;
    }

    public void offerOverwriteResistanceData(EightResistanceData data, String huId) {
    }
}
