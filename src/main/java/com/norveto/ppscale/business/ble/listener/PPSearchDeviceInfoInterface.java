package com.norveto.ppscale.business.ble.listener;

import com.lefu.ppbase.PPDeviceModel;

public interface PPSearchDeviceInfoInterface {
    /** extraInfo: the advert's manufacturer data as hex (company id first). */
    void onSearchDevice(PPDeviceModel deviceModel, String extraInfo);
}
