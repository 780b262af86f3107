/*
 * Immutable pair of category and unit codes, set once by the constructor and only read afterwards.
 */
package com.dravanex.scale.model;

/**
 * Category and unit a scale reports about itself.
 */
public class ScaleInfo {
    private final int scaleCategory;
    private final int scaleUnit;

    public ScaleInfo(int scaleCategory, int scaleUnit) {
        this.scaleCategory = scaleCategory;
        this.scaleUnit = scaleUnit;
    }

    public int getScaleCategory() {
        return scaleCategory;
    }

    public int getScaleUnit() {
        return scaleUnit;
    }
}
