/*
 * A page request with only getters, so its values come from field-level deserialization rather
 * than from setters. The nested UserBean carries height, gender and birthday as text for the scale
 * user.
 */
package com.m2m.health.bean;

/**
 * The page's request to open or link a bound device.
 */
public class DeviceBean {
    private String productId;
    private int type;
    private int op_type;
    private String deviceHardwareId;
    /** The user a type-2 scale measures for (BleQNManager). */
    private UserBean userBean;

    public String getProductId() {
        return productId;
    }

    public int getType() {
        return type;
    }

    public int getOp_type() {
        return op_type;
    }

    public String getDeviceHardwareId() {
        return deviceHardwareId;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    /**
     * Holds the birthday as a String, unlike BleUser's Date, so it must be converted before use
     * there.
     */
    public static class UserBean {
        private int height;
        private int gender;
        private String birthday;

        public int getHeight() {
            return height;
        }

        public int getGender() {
            return gender;
        }

        public String getBirthday() {
            return birthday;
        }
    }
}
