package com.qn.device.out;

/**
 * A reading of a tape-measure (ruler) device: the length in the ruler's unit (0 cm, 1 inch).
 */
public class QNBleRulerData {
    private double value;
    private int unit;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
