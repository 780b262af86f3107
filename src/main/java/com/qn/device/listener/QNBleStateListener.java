package com.qn.device.listener;

import com.qn.device.constant.QNBLEState;

/**
 * Told when the phone's Bluetooth is switched on or off.
 */
public interface QNBleStateListener {
    void onBleSystemState(QNBLEState state);
}
