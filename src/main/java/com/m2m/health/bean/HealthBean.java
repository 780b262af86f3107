/*
 * One display row: five texts set once in the constructor and only read afterwards through
 * getters.
 */
package com.m2m.health.bean;

/**
 * One measured item shown on the scale screen.
 */
public class HealthBean {
    private String name;
    private String value;
    private String unit;
    private String state;
    private String stateColor;

    public HealthBean(String name, String value, String unit, String state, String stateColor) {
        this.name = name;
        this.value = value;
        this.unit = unit;
        this.state = state;
        this.stateColor = stateColor;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getState() {
        return state;
    }

    public String getStateColor() {
        return stateColor;
    }
}
