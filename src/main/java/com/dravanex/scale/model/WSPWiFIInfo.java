/*
 * Plain holder for five strings sent to a WSP scale, with one getter and one setter each. Setters
 * store values as given, without checks, so null and empty strings pass through unchanged.
 */
package com.dravanex.scale.model;

/**
 * Wi-Fi settings written to a WSP scale.
 */
public class WSPWiFIInfo {
    private String wifiName;
    private String wifiPassword;
    private String serverUrl;
    /**
     * Kept separate from serverUrl; nothing here derives one value from the other.
     */
    private String fotaUrl;
    private String encryptionKey;

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getFotaUrl() {
        return fotaUrl;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setFotaUrl(String fotaUrl) {
        this.fotaUrl = fotaUrl;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }
}
