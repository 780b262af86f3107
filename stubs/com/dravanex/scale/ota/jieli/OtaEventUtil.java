// Stand-in for the scale SDK's device-link layer (firmware update; Bluetooth hardware and the
// vendor's device library can't be had): whether an update runs, and its end by failure.
package com.dravanex.scale.ota.jieli;

import com.dravanex.scale.model.BleScale;

public final class OtaEventUtil {
    /** Failure code when the update is broken off (the scale is disconnected while updating). */
    public static final int FAIL_INTERRUPTED = 1;
    /** Failure code when the update carries no image. */
    public static final int FAIL_EMPTY_IMAGE = 2;

    public static volatile boolean isInOta;
    private static volatile OtaListener listener;

    private OtaEventUtil() {
    }

    public static void begin(OtaListener otaListener) {
        listener = otaListener;
        isInOta = true;
    }

    public static void onOtaFail(BleScale scale) {
        OtaListener current = listener;
        isInOta = false;
        listener = null;
        if (current != null) {
            current.onOtaFail(scale, FAIL_INTERRUPTED);
        }
    }
}
