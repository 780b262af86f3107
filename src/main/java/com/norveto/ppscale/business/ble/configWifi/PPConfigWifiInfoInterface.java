package com.norveto.ppscale.business.ble.configWifi;

import com.lefu.ppbase.PPDeviceModel;
import com.norveto.ppscale.vo.PPWifiModel;

import java.util.List;

/**
 * The scale's replies to the Wi-Fi and server commands.
 */
public interface PPConfigWifiInfoInterface {
    /** The scale joined the Wi-Fi; configSn is its serial number. */
    void monitorConfigSn(String configSn, PPDeviceModel deviceModel);

    void monitorConfigSsid(String configSsid, PPDeviceModel deviceModel);

    void monitorConfigPassword(String configPassword, PPDeviceModel deviceModel);

    void monitorModifyServerDomainSuccess();

    void monitorModifyServerIpSuccess();

    void monitorConfigFail(PPConfigWifiAppleStateMenu menu);

    void monitorWiFiListSuccess(List<PPWifiModel> wifiModels);

    void monitorWiFiListFail(Integer errorType);
}
