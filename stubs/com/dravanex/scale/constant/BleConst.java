// Stand-in for the scale SDK's device-link layer (constants; the vendor's device library can't be
// had): internal models of the stand-in scales that are sold under another brand's advertisement
// and, when they advertise the generic name "QN-Scale", are left to that brand's app (QNBleDevice
// filters them). Part of the stand-in advertisement layout (ScaleBleUtils).
package com.dravanex.scale.constant;

import java.util.Collections;
import java.util.List;

public final class BleConst {
    public static final List<String> SEB_INTERNAL_MODEL_LIST = Collections.singletonList("5EB0");

    private BleConst() {
    }
}
