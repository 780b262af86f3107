/*
 * Callbacks for a firmware update: start, progress, upgrading, failure with an error code, and
 * completion, each with the device concerned.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/**
 * Progress of a scale's firmware update.
 */
public interface QNBleOTAListener {
    void onOTAStart(QNBleDevice device);

    void onOTAFailed(QNBleDevice device, int errorCode);

    void onOTAProgress(QNBleDevice device, int progress, int step);

    void onOTACompleted(QNBleDevice device);

    void onOTAUpgrading(QNBleDevice device);
}
