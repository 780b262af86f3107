/*
 * Holds the version values read from a WSP scale beside the update payload and its version. Each
 * field has a getter and a setter.
 */
package com.dravanex.scale.model;

/**
 * Firmware data of a WSP scale: the versions it advertises and the update to send it.
 */
public class WspOTAInfo {
    private int current_firmware_version;
    private int hardware_model;
    private int scaleVersion;
    private byte[] OTAData;
    private int OTAVer;

    public int getCurrent_firmware_version() { return current_firmware_version; }
    public void setCurrent_firmware_version(int v) { current_firmware_version = v; }
    public int getHardware_model() { return hardware_model; }
    public void setHardware_model(int v) { hardware_model = v; }
    public int getScaleVersion() { return scaleVersion; }
    public void setScaleVersion(int v) { scaleVersion = v; }
    public byte[] getOTAData() { return OTAData; }
    /**
     * The array is kept by reference, not copied, so later changes by the caller to that array
     * show up in getOTAData.
     */
    public void setOTAData(byte[] OTAData) { this.OTAData = OTAData; }
    public int getOTAVer() { return OTAVer; }
    public void setOTAVer(int OTAVer) { this.OTAVer = OTAVer; }
}
