package com.qn.device.out;

import java.nio.charset.StandardCharsets;

/**
 * The Wi-Fi network a dual-mode scale is to join and the server it reports to.
 */
public class QNWiFiConfig {
    private String ssid;
    private String pwd;
    private String serveUrl;
    private String fotaUrl;
    private String encryptionKey;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getServeUrl() {
        return serveUrl;
    }

    public void setServeUrl(String serveUrl) {
        this.serveUrl = serveUrl;
    }

    public String getFotaUrl() {
        return fotaUrl;
    }

    public void setFotaUrl(String fotaUrl) {
        this.fotaUrl = fotaUrl;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    /** An SSID has 1 to 32 bytes (IEEE 802.11). */
    public boolean checkSSIDVail() {
        return ssid != null && !ssid.isEmpty() && ssid.getBytes(StandardCharsets.UTF_8).length <= 32;
    }

    /** No password (an open network) or a WPA passphrase of at most 64 characters. */
    public boolean checkPWDVail() {
        return pwd == null || pwd.length() <= 64;
    }

    /** The server address is an http or https URL. */
    public boolean checkServerVail() {
        return serveUrl != null && (serveUrl.startsWith("http://") || serveUrl.startsWith("https://"));
    }
}
