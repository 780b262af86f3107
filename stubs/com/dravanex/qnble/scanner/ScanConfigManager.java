// Stand-in for the scale SDK's device-link layer (scanner; Bluetooth hardware and the vendor's
// device library can't be had): holds the scan settings in force.
package com.dravanex.qnble.scanner;

public final class ScanConfigManager {
    private static final ScanConfigManager INSTANCE = new ScanConfigManager();
    private volatile ScanConfig config;

    private ScanConfigManager() {
    }

    public static ScanConfigManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(ScanConfig config) {
        this.config = config;
    }
}
