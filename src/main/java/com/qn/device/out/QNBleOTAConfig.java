package com.qn.device.out;

/**
 * A firmware update to hand to a Wi-Fi scale: the image and its version.
 */
public class QNBleOTAConfig {
    private byte[] OTAData;
    private int OTAVer;

    public byte[] getOTAData() {
        return OTAData;
    }

    public int getOTAVer() {
        return OTAVer;
    }
}
