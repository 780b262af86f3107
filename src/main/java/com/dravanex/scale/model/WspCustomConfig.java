/*
 * Holds two on/off measuring options of one user for a WSP scale. It has setters only and is
 * Serializable so it can travel inside a serialized BleUser.
 */
package com.dravanex.scale.model;

import java.io.Serializable;

/**
 * Per-user measuring options of a WSP scale.
 */
public class WspCustomConfig implements Serializable {
    private boolean closeMeasureFat;
    private boolean effectDurable;

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public void setEffectDurable(boolean effectDurable) {
        this.effectDurable = effectDurable;
    }
}
