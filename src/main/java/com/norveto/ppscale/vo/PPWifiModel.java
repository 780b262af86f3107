package com.norveto.ppscale.vo;

/**
 * A Wi-Fi network a scale sees.
 */
public class PPWifiModel {
    public String ssid;
    public int signal;
}
