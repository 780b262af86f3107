// Stand-in for the scale SDK's device-link layer (scanner; Bluetooth hardware and the vendor's
// device library can't be had): the app id the SDK was initialised with, read by the hmac payload
// and by the logging switch of the scan filters.
package com.dravanex.qnble.scanner;

public final class BleScanManager {
    public static String NOW_APP_ID = "";

    private BleScanManager() {
    }

    /**
     * Whether the current app id is the one partner app for which the SDK keeps its scan logs
     * quiet. That partner's app id is not known here, so no app id matches and logs stay on.
     */
    public static boolean isRenphoAppId() {
        return false;
    }
}
