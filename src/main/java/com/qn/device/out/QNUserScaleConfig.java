/*
 * Gathers everything a user-management scale connection needs in one mutable object that the
 * connect call reads. Most fields start null or false. The buzzer mode, area type and firmware
 * server start at set defaults, and the delete list starts empty and is filled through its getter.
 */
package com.qn.device.out;

import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBuzzerMode;

import java.util.ArrayList;
import java.util.List;

/**
 * How QNBleApi.connectUserScaleDevice connects a user-management scale: the current user (or a
 * visitor), the users it holds, users to delete, Wi-Fi and its key, firmware update and settings.
 */
public class QNUserScaleConfig {
    private QNUser curUser;
    private boolean visitor;
    private boolean change;
    private boolean regist;
    /**
     * There is no default, so getUserlist returns null until setUserlist is called. The list
     * passed in is kept itself, not copied.
     */
    private List<QNUser> userlist;
    /**
     * Final and never replaced: callers add slot indices to the list that getDeleteUsers returns.
     * With no setter, this list can never be null.
     */
    private final List<Integer> deleteUsers = new ArrayList<>();
    private QNWiFiConfig wifiConfig;
    /**
     * The firmware server the scale is given with the Wi-Fi; QNBleApi.connectDevice takes it from a
     * fresh config. The vendor's address is unknown: a placeholder host, as the app's server URL.
     */
    private String otaUrl = "https://scale-iot.example/ota";
    private String encryption;
    /**
     * The firmware image and the Wi-Fi settings are held by reference, so changes made to those
     * objects after they are set show through the getters.
     */
    private QNBleOTAConfig otaConfig;
    private boolean delayScreenOff;
    private boolean readSN;
    /**
     * Stays at DEFAULT unless the caller picks another mode; setBuzzerMode accepts any value, null
     * included.
     */
    private QNBuzzerMode buzzerMode = QNBuzzerMode.DEFAULT;
    /**
     * Stored as the area's int code rather than as the enum, so setQnAreaType accepts any int
     * without checking it against QNAreaType.
     */
    private int qnAreaType = QNAreaType.AreaTypeAsia.getCode();
    private QNSlimDeviceConfig slimDeviceConfig;
    private boolean closeMeasureFat;
    private boolean longTimeValid;
    private boolean babyCarryingModel;

    public QNUser getCurUser() {
        return curUser;
    }

    public void setCurUser(QNUser curUser) {
        this.curUser = curUser;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public boolean isRegist() {
        return regist;
    }

    public void setRegist(boolean regist) {
        this.regist = regist;
    }

    public List<QNUser> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<QNUser> userlist) {
        this.userlist = userlist;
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

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }

    public boolean isReadSN() {
        return readSN;
    }

    public QNBuzzerMode getBuzzerMode() {
        return buzzerMode;
    }

    public void setBuzzerMode(QNBuzzerMode buzzerMode) {
        this.buzzerMode = buzzerMode;
    }

    public int getQnAreaType() {
        return qnAreaType;
    }

    public void setQnAreaType(int qnAreaType) {
        this.qnAreaType = qnAreaType;
    }

    public QNSlimDeviceConfig getSlimDeviceConfig() {
        return slimDeviceConfig;
    }

    public void setSlimDeviceConfig(QNSlimDeviceConfig slimDeviceConfig) {
        this.slimDeviceConfig = slimDeviceConfig;
    }

    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    public boolean isLongTimeValid() {
        return longTimeValid;
    }

    public boolean isBabyCarryingModel() {
        return babyCarryingModel;
    }
}
