/*
 * Holds the weight, timestamp and ten segment resistances of one eight-electrode reading as plain
 * mutable doubles. Each field has one getter and one setter, with no checks or derived values.
 * Callers fill all fields before reading, since unset fields stay 0.
 */
package com.dravanex.scale.model;

/**
 * Weight and the ten segment resistances (ohm) of one eight-electrode measurement: right/left hand
 * (RH/LH), trunk (T), right/left foot (RF/LF) at 20 and 100 kHz. The timestamp is in seconds.
 */
public class EightResistanceData {
    private double weight;
    private long timestamp;
    /**
     * The five 20 kHz segments come first, in the order RH, LH, T, RF, LF; the 100 kHz fields
     * below repeat the same order.
     */
    private double resistanceRH20;
    private double resistanceLH20;
    private double resistanceT20;
    private double resistanceRF20;
    private double resistanceLF20;
    /**
     * The 100 kHz set is independent of the 20 kHz set; no field is computed from another.
     */
    private double resistanceRH100;
    private double resistanceLH100;
    private double resistanceT100;
    private double resistanceRF100;
    private double resistanceLF100;

    public double getWeight() { return weight; }
    public void setWeight(double weight) { this.weight = weight; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public double getResistanceRH20() { return resistanceRH20; }
    public void setResistanceRH20(double v) { resistanceRH20 = v; }
    public double getResistanceLH20() { return resistanceLH20; }
    public void setResistanceLH20(double v) { resistanceLH20 = v; }
    public double getResistanceT20() { return resistanceT20; }
    public void setResistanceT20(double v) { resistanceT20 = v; }
    public double getResistanceRF20() { return resistanceRF20; }
    public void setResistanceRF20(double v) { resistanceRF20 = v; }
    public double getResistanceLF20() { return resistanceLF20; }
    public void setResistanceLF20(double v) { resistanceLF20 = v; }
    public double getResistanceRH100() { return resistanceRH100; }
    public void setResistanceRH100(double v) { resistanceRH100 = v; }
    public double getResistanceLH100() { return resistanceLH100; }
    public void setResistanceLH100(double v) { resistanceLH100 = v; }
    public double getResistanceT100() { return resistanceT100; }
    public void setResistanceT100(double v) { resistanceT100 = v; }
    public double getResistanceRF100() { return resistanceRF100; }
    public void setResistanceRF100(double v) { resistanceRF100 = v; }
    public double getResistanceLF100() { return resistanceLF100; }
    public void setResistanceLF100(double v) { resistanceLF100 = v; }
}
