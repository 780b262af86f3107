package com.qn.device.out;

/**
 * One item of a measurement: its type number, name and value; valueType 0 for a decimal, 1 for
 * a whole number.
 */
public class QNScaleItemData {
    private int type;
    private String name;
    private double value;
    private int valueType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }
}
