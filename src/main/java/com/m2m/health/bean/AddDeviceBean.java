package com.m2m.health.bean;

/**
 * The page's add-device request, and the added device handed back to it.
 */
public class AddDeviceBean {
    private String productId;
    private String deviceHardwareId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDeviceHardwareId() {
        return deviceHardwareId;
    }

    public void setDeviceHardwareId(String deviceHardwareId) {
        this.deviceHardwareId = deviceHardwareId;
    }
}
