package com.norveto.ppscale.business.ble.configWifi;

/**
 * Why a scale could not join the Wi-Fi; the scale's failure reply carries the ordinal.
 */
public enum PPConfigWifiAppleStateMenu {
    CONFIG_STATE_LOW_BATTERY_LEVEL,
    CONFIG_STATE_REGIST_FAIL,
    CONFIG_STATE_GET_CONFIG_FAIL,
    CONFIG_STATE_ROUTER_FAIL,
    CONFIG_STATE_PASSWORD_ERR,
    CONFIG_STATE_OTHER_FAIL
}
