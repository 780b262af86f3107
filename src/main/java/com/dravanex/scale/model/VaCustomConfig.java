/*
 * Holds three on/off measuring options of one user for a VA scale. It has setters only, and it is
 * Serializable because BleUser carries it when a measurement is serialized.
 */
package com.dravanex.scale.model;

import java.io.Serializable;

/**
 * Per-user measuring options of a VA scale.
 */
public class VaCustomConfig implements Serializable {
    private boolean closeMeasureFat;
    private boolean effectDurable;
    private boolean babyMeasure;

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public void setEffectDurable(boolean effectDurable) {
        this.effectDurable = effectDurable;
    }

    public void setBabyMeasure(boolean babyMeasure) {
        this.babyMeasure = babyMeasure;
    }
}
