// Stand-in for the scale SDK's device-link layer (advertiser; the vendor's device library can't be
// had): weight unit from its BLE form (1 kg, 2 lb, 4 jin, 8 st:lb, 16 st) to the code the phone's
// advertisement carries to a broadcast scale (0 kg, 1 lb, 2 jin, 3 st:lb, 4 st; layout in
// QNAdvertiseManager). Any other value gives kg.
package com.dravanex.scale.decoder.utils;

public final class UnitTransform {
    private UnitTransform() {
    }

    public static int bleToBroadcast(int bleUnit) {
        switch (bleUnit) {
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            default:
                return 0;
        }
    }
}
