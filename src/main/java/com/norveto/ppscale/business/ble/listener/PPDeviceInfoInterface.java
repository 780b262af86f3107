package com.norveto.ppscale.business.ble.listener;

import com.lefu.ppbase.PPDeviceModel;

public interface PPDeviceInfoInterface {
    void readDeviceInfoComplete(PPDeviceModel deviceModel);

    /** 1..100, or -1 when the scale's value is not a level. */
    void readDevicePower(int power);
}
