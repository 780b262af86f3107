// Stand-in for the scale SDK's device-link layer (firmware update; Bluetooth hardware and the
// vendor's device library can't be had): a firmware update runs in two steps (loader, then image).
package com.dravanex.scale.ota.jieli;

public enum JieLiOtaStep {
    FIRST, SECOND
}
