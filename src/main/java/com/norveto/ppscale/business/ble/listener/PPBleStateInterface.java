/*
 * Scale Bluetooth callbacks: a device's work state, the Bluetooth switch state, and a device's MTU
 * change.
 */
package com.norveto.ppscale.business.ble.listener;

import com.lefu.ppbase.PPDeviceModel;
import com.norveto.ppscale.business.state.PPBleSwitchState;
import com.norveto.ppscale.business.state.PPBleWorkState;

public interface PPBleStateInterface {
    void monitorBluetoothWorkState(PPBleWorkState state, PPDeviceModel deviceModel);

    void monitorBluetoothSwitchState(PPBleSwitchState state);

    void monitorMtuChange(PPDeviceModel deviceModel);
}
