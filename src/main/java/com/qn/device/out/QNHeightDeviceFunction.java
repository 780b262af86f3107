/*
 * Plain holder of a height scale's settings as the scale reports them. ScaleAlertReceiver fills it
 * from a settings broadcast, converting the scale's unit codes into the SDK's, and hands it to the
 * listener.
 */
package com.qn.device.out;

/**
 * A height scale's settings: voice language (1..3), weight unit (QN form 0..4), height unit
 * (0 cm, 1 ft/in) and volume.
 */
public class QNHeightDeviceFunction {
    private int language;
    private int weightUnit;
    private int heightUnit;
    private int volume;

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        // Prints every field on one line, which suits logging a reported configuration.
        return "QNHeightDeviceFunction{language=" + language + ", weightUnit=" + weightUnit + ", heightUnit=" + heightUnit
                + ", volume=" + volume + '}';
    }
}
