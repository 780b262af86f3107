package com.qn.device.out;

/**
 * How QNBleApi.connectHeightScaleDevice connects a height scale: the user, its Wi-Fi, the weight
 * unit (QN form 0..3), the height unit (0 cm, 1 ft/in) and the voice language (1..3).
 */
public class QNHeightDeviceConfig {
    private QNUser user;
    private QNWiFiConfig wiFiConfig;
    private int weightUnit;
    private int heightUnit;
    private int voiceLanguage;

    public QNUser getUser() {
        return user;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    public QNWiFiConfig getWiFiConfig() {
        return wiFiConfig;
    }

    public void setWiFiConfig(QNWiFiConfig wiFiConfig) {
        this.wiFiConfig = wiFiConfig;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    public int getVoiceLanguage() {
        return voiceLanguage;
    }

    public void setVoiceLanguage(int voiceLanguage) {
        this.voiceLanguage = voiceLanguage;
    }
}
