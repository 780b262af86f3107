/*
 * Holds a scale's identity, algorithm, Wi-Fi and OTA settings and feature flags as plain fields.
 * Setters store values without checks. Only the MAC, algorithm, WSP Wi-Fi info and OTA info have
 * getters. Booleans start false, numbers 0 and objects null until their setters run.
 */
package com.dravanex.scale.model;

import com.dravanex.heightscale.model.HeightScaleWiFIInfo;

/**
 * The scale a measurement service connects to: identity, algorithm and the features it supports.
 */
public class BleScale {
    private String mac;
    private String modelId;
    private int scaleCategory;
    /**
     * An int code that starts at 0 and is returned as stored by getAlgorithm.
     */
    private int algorithm;
    private WSPWiFIInfo wspWiFIInfo;
    /**
     * Kept apart from wspWiFIInfo, so a scale object can carry both kinds of Wi-Fi settings at
     * once.
     */
    private HeightScaleWiFIInfo heightScaleWiFIInfo;
    private WspOTAInfo wspOTAInfo;
    /**
     * Each feature flag is set on its own; setting one never changes another.
     */
    private boolean supportWSPReadDeviceInfo;
    private boolean useResistanceEncrypt;
    private boolean supportWSPEight;
    private boolean supportVisitorResistanceAdjust;
    private boolean supportChangeScaleBodyAge;
    private boolean vaSupportBabyMeasure;
    private boolean vaSupportBuzzer;
    private boolean supportIdentifyWeight;
    private boolean supportOverwriteResistance;
    private boolean supportBow;
    private boolean qardioScale;
    private boolean delayScreenOff;
    /**
     * readSN and supportWSPReadSN are two separate flags with two separate setters.
     */
    private boolean readSN;
    private boolean supportWSPReadSN;
    /**
     * The coordinates are strings, stored as given, with no parsing or range check.
     */
    private String longitude;
    private String latitude;

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public void setModelId(String modelId) { this.modelId = modelId; }
    public void setScaleCategory(int scaleCategory) { this.scaleCategory = scaleCategory; }
    public int getAlgorithm() { return algorithm; }
    public void setAlgorithm(int algorithm) { this.algorithm = algorithm; }
    public WSPWiFIInfo getWspWiFIInfo() { return wspWiFIInfo; }
    public void setWspWiFIInfo(WSPWiFIInfo wspWiFIInfo) { this.wspWiFIInfo = wspWiFIInfo; }
    public void setHeightScaleWiFIInfo(HeightScaleWiFIInfo info) { this.heightScaleWiFIInfo = info; }
    public WspOTAInfo getWspOTAInfo() { return wspOTAInfo; }
    public void setWspOTAInfo(WspOTAInfo wspOTAInfo) { this.wspOTAInfo = wspOTAInfo; }
    public void setSupportWSPReadDeviceInfo(boolean v) { supportWSPReadDeviceInfo = v; }
    public void setUseResistanceEncrypt(boolean v) { useResistanceEncrypt = v; }
    public void setSupportWSPEight(boolean v) { supportWSPEight = v; }
    public void setSupportVisitorResistanceAdjust(boolean v) { supportVisitorResistanceAdjust = v; }
    public void setSupportChangeScaleBodyAge(boolean v) { supportChangeScaleBodyAge = v; }
    public void setVaSupportBabyMeasure(boolean v) { vaSupportBabyMeasure = v; }
    public void setVaSupportBuzzer(boolean v) { vaSupportBuzzer = v; }
    public void setSupportIdentifyWeight(boolean v) { supportIdentifyWeight = v; }
    public void setSupportOverwriteResistance(boolean v) { supportOverwriteResistance = v; }
    public void setSupportBow(boolean v) { supportBow = v; }
    public void setQardioScale(boolean v) { qardioScale = v; }
    public void setDelayScreenOff(boolean v) { delayScreenOff = v; }
    public void setReadSN(boolean v) { readSN = v; }
    public void setSupportWSPReadSN(boolean v) { supportWSPReadSN = v; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
}
