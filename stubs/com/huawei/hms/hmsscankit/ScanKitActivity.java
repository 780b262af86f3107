// Stand-in for HMS Scan Kit's scanner screen (com.huawei.hms.hmsscankit.ScanKitActivity), not
// served by any registry. There is no camera scanner here, so the screen closes at once with
// RESULT_CANCELED, as when the user backs out of a scan.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.os.Bundle;

public class ScanKitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
