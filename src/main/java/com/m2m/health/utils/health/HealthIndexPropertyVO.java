/*
 * Carries numeric results for one property. getHealthIndexValue fills only colorVal, from the
 * color expression, and leaves nhiVal null.
 */
package com.m2m.health.utils.health;

import java.math.BigDecimal;

/**
 * 指数量化值，可以用来直接表示数值，也可能用来选择颜色
 *
 */
public class HealthIndexPropertyVO
{

    /**
     * 危害度表达式
     */
    private BigDecimal nhiVal;

    /**
     * 颜色的数值表达式
     */
    private BigDecimal colorVal;

    public BigDecimal getNhiVal() {
        return nhiVal;
    }

    public void setNhiVal(BigDecimal nhiVal) {
        this.nhiVal = nhiVal;
    }

    public BigDecimal getColorVal() {
        return colorVal;
    }

    public void setColorVal(BigDecimal colorVal) {
        this.colorVal = colorVal;
    }
}
