// Stand-in for HMS Scan Kit (com.huawei.hms.ml.scan.HmsScanAnalyzerOptions), not served by any
// registry. A real scan needs the vendor's scanner and a camera, which can't be had here. Which
// code types a scan looks for. Only the members this app calls.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    /** The HmsScan *_SCAN_TYPE bits to look for. */
    private final int scanTypes;

    private HmsScanAnalyzerOptions(int scanTypes) {
        this.scanTypes = scanTypes;
    }

    /** The code types to look for, for the stand-in scan screen. */
    public int getScanTypes() {
        return scanTypes;
    }

    public static class Creator {

        private int scanTypes;

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            scanTypes = type;
            for (int t : moreTypes) {
                scanTypes |= t;
            }
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes);
        }
    }
}
