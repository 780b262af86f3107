/*
 * Holds a low and a high BigDecimal bound for a property's normal range. toNormaRange builds it
 * from a normal state's two Float bounds, and both fields can be changed later through setters.
 */
package com.m2m.health.utils.health;

import java.math.BigDecimal;

/**
 * 每个健康指数的正常范围值
 */
public class NormaRange {

    private BigDecimal limitLow;

    private BigDecimal limitHigh;

    public NormaRange(BigDecimal limitLow, BigDecimal limitHigh) {
        this.limitLow = limitLow;
        this.limitHigh = limitHigh;
    }

    public BigDecimal getLimitLow() {
        return limitLow;
    }

    public void setLimitLow(BigDecimal limitLow) {
        this.limitLow = limitLow;
    }

    public BigDecimal getLimitHigh() {
        return limitHigh;
    }

    public void setLimitHigh(BigDecimal limitHigh) {
        this.limitHigh = limitHigh;
    }
}
