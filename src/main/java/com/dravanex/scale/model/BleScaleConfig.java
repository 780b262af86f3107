package com.dravanex.scale.model;

/**
 * Settings sent to the scale: weight unit (scale form 1/2/4/8/16), height unit and voice.
 */
public class BleScaleConfig {
    private int scaleUnit = 1;
    private int heightUnit = 1;
    private int voiceSet;

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    public void setVoiceSet(int voiceSet) {
        this.voiceSet = voiceSet;
    }

    public int getScaleUnit() {
        return scaleUnit;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public int getVoiceSet() {
        return voiceSet;
    }
}
