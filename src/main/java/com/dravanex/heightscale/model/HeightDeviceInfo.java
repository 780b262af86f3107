/*
 * A plain holder for four int settings of a height scale. Each setter stores its value as given,
 * with no range check, and each getter returns it unchanged. A setting whose setter is never
 * called reads as 0.
 */
package com.dravanex.heightscale.model;

/**
 * Settings written to a height scale; -1 leaves a setting unchanged.
 */
public class HeightDeviceInfo {
    private int language;
    private int weightUnit;
    private int heightUnit;
    private int volumeSet;

    public void setLanguage(int language) { this.language = language; }
    public void setWeightUnit(int weightUnit) { this.weightUnit = weightUnit; }
    public void setHeightUnit(int heightUnit) { this.heightUnit = heightUnit; }
    public void setVolumeSet(int volumeSet) { this.volumeSet = volumeSet; }
    public int getLanguage() { return language; }
    public int getWeightUnit() { return weightUnit; }
    public int getHeightUnit() { return heightUnit; }
    public int getVolumeSet() { return volumeSet; }
}
