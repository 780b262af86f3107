/*
 * One row of a device record: the constructor sets five texts and the getters read them back.
 */
package com.m2m.health.bean;

/**
 * One measured item of a device record, shown in the device's list.
 */
public class DeviceDataBean {
    private String key;
    private String name;
    private String nameEn;
    private String value;
    private String unit;
    /**
     * Neither state field is set by the constructor and neither has a setter, so both stay null
     * unless filled another way.
     */
    private String stateName;
    private String stateColor;

    public DeviceDataBean(String key, String name, String nameEn, String value, String unit) {
        this.key = key;
        this.name = name;
        this.nameEn = nameEn;
        this.value = value;
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getStateName() {
        return stateName;
    }

    public String getStateColor() {
        return stateColor;
    }
}
