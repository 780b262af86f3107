/*
 * Gathers a Wi-Fi user-management scale's connection settings in one mutable object. Unlike
 * QNUserScaleConfig, it starts with no firmware server: otaUrl is null until set. It also adds a
 * separate data server and a position given as longitude and latitude strings, and it holds no
 * user list beyond the current user.
 */
package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * How QNBleApi.connectWspDevice connects a Wi-Fi user-management scale: the current user (or a
 * visitor), users to delete, Wi-Fi, data and firmware servers, the key, the firmware update, the
 * scale's position and display settings.
 */
public class QNWspConfig {
    private QNUser curUser;
    private boolean visitor;
    private boolean change;
    private boolean regist;
    /**
     * Final and filled through getDeleteUsers, which returns the live list, so the list is never
     * null and starts empty.
     */
    private final List<Integer> deleteUsers = new ArrayList<>();
    private QNWiFiConfig wifiConfig;
    private String dataUrl;
    private String otaUrl;
    private String encryption;
    /**
     * Kept by reference, so the image bytes stay owned by the QNBleOTAConfig and later changes to
     * it show here.
     */
    private QNBleOTAConfig otaConfig;
    private boolean hideWeight;
    private boolean closeHeartRate;
    private boolean bleTransfer;
    /**
     * Kept as strings exactly as set; no number format is checked.
     */
    private String longitude;
    private String latitude;
    private boolean readSN;
    private boolean delayScreenOff;

    public QNUser getCurUser() {
        return curUser;
    }

    public void setCurUser(QNUser curUser) {
        this.curUser = curUser;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public boolean isChange() {
        return change;
    }

    public boolean isRegist() {
        return regist;
    }

    public void setRegist(boolean regist) {
        this.regist = regist;
    }

    public List<Integer> getDeleteUsers() {
        return deleteUsers;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public QNBleOTAConfig getOtaConfig() {
        return otaConfig;
    }

    public void setOtaConfig(QNBleOTAConfig otaConfig) {
        this.otaConfig = otaConfig;
    }

    public boolean isHideWeight() {
        return hideWeight;
    }

    public boolean isCloseHeartRate() {
        return closeHeartRate;
    }

    public boolean isBleTransfer() {
        return bleTransfer;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public boolean isReadSN() {
        return readSN;
    }

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }
}
