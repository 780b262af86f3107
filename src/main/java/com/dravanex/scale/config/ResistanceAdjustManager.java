/*
 * One shared instance, created at class load, keeps the ResistanceAdjust that getResistanceAdapter
 * returns. It stays null until setResistanceAdapter is called, and each later call replaces it.
 */
package com.dravanex.scale.config;

/**
 * Holds the resistance adjuster the measurement side applies.
 */
public class ResistanceAdjustManager {
    private static final ResistanceAdjustManager INSTANCE = new ResistanceAdjustManager();
    private ResistanceAdjust resistanceAdapter;

    public static ResistanceAdjustManager getInstance() {
        return INSTANCE;
    }

    public ResistanceAdjust getResistanceAdapter() {
        return resistanceAdapter;
    }

    public void setResistanceAdapter(ResistanceAdjust resistanceAdapter) {
        this.resistanceAdapter = resistanceAdapter;
    }
}
