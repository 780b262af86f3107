package com.qn.device.constant;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Fixed facts of the SDK.
 */
public final class QNInfoConst {
    /** Advertised names of the SDK's own scales (the names QNBleDevice and BleScanFilter test for). */
    public static final Collection<String> QN_DEVICE_BLE_NAMES =
            Collections.unmodifiableList(Arrays.asList("QN-Scale", "QN-HS"));

    private QNInfoConst() {
    }
}
