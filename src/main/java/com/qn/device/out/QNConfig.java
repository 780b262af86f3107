package com.qn.device.out;

/**
 * SDK-wide settings: the weight unit (QN form 0..3), the height unit, the GPS check before
 * scanning, the enhanced advertisement for broadcast scales and its duration.
 */
public class QNConfig {
    private int unit;
    private int heightUnit;
    private boolean notCheckGPS;
    private boolean enhanceBleBroadcast;
    private int duration;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public boolean isNotCheckGPS() {
        return notCheckGPS;
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
