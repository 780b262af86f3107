// Stand-in for com.lefu.ppbase.PPDeviceModel (the scale SDK's base library), not served by any
// registry. One scale found by the search: what its advert and its device-config entry say, and
// what is read from it later. Only the members the SDK and the app use.
package com.lefu.ppbase;

public class PPDeviceModel {

    public String deviceMac;
    public String deviceName;
    /** From the device-config entry; null when the entry names a type this SDK doesn't know. */
    public PPScaleDefine.PPDeviceType deviceType;
    /** PPScaleDefine.PPDeviceFuncType bits. */
    public int deviceFuncType;

    private String modelNumber;
    private String softwareVersion;
    private String serialNumber;
    private int devicePower = -1;

    public PPDeviceModel(String deviceMac, String deviceName) {
        this.deviceMac = deviceMac;
        this.deviceName = deviceName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setDevicePower(int devicePower) {
        this.devicePower = devicePower;
    }
}
