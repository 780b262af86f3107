package com.dravanex.scale.config;

/**
 * Holds the listener that receives the category and unit a scale reports.
 */
public class RealScaleInfoManager {
    private static final RealScaleInfoManager INSTANCE = new RealScaleInfoManager();
    private RealScaleInfoListener realScaleInfoListener;

    public static RealScaleInfoManager getInstance() {
        return INSTANCE;
    }

    public RealScaleInfoListener getRealScaleInfoListener() {
        return realScaleInfoListener;
    }

    public void setRealScaleInfoListener(RealScaleInfoListener realScaleInfoListener) {
        this.realScaleInfoListener = realScaleInfoListener;
    }
}
