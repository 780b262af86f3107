// Stand-in for the scale SDK's device-link layer (firmware update; Bluetooth hardware and the
// vendor's device library can't be had): the stages of a scale's firmware update.
package com.dravanex.scale.ota.jieli;

import com.dravanex.scale.model.BleScale;

public interface OtaListener {
    void onOtaStart(BleScale scale);

    void onOtaFail(BleScale scale, int failCode);

    void onOtaProgress(BleScale scale, int progress, JieLiOtaStep step);

    void onOtaEnd(BleScale scale);

    void onOtaUpgrading(BleScale scale);
}
