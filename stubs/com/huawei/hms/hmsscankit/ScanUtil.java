// Stand-in for HMS Scan Kit (com.huawei.hms.hmsscankit.ScanUtil), not served by any registry. A
// real scan needs the vendor's scanner and a camera, which can't be had here: startScan opens the
// stand-in ScanKitActivity, which reads the picture in front of its "camera" with zxing. Only the
// members this app calls.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {

    /** Extra of the result Intent that holds the HmsScan. */
    public static final String RESULT = "SCAN_RESULT";

    /**
     * Opens the scanner; its outcome comes back to activity.onActivityResult under requestCode.
     * options may be null (every code type).
     */
    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(activity, ScanKitActivity.class);
        if (options != null) {
            intent.putExtra(ScanKitActivity.EXTRA_SCAN_TYPES, options.getScanTypes());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
