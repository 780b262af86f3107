// Stand-in for the scale SDK's device-link layer (scanner; Bluetooth hardware and the vendor's
// device library can't be had): scan settings. The SDK only ever sets the default one.
package com.dravanex.qnble.scanner;

public final class ScanConfig {
    private ScanConfig() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public ScanConfig build() {
            return new ScanConfig();
        }
    }
}
