/*
 * Describes one health-index rule as bound from the property-range JSON. A rule holds the property
 * key, an optional boolean condition that picks it among several rules for the same property,
 * hazard and color expressions, a maximum hazard, and an ordered list of states. Each
 * HealthDataRangState gives a value band, which HealthDataRangUtils matches inclusively and which
 * is either fixed or, when gradeExpress is set, computed from expressions. A state also carries a
 * name, color, normal flag, level, weight, hazard and label. HealthDataRangUtils writes the
 * computed bounds back into these state objects.
 */
package com.m2m.health.utils.health;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

/**
 * 身体指数条件对象
 *
 */
public class HealthDataRangVO {

    /**
     * 身体指数标记
     */
    private String property;
    /**
     * 计算公式
     */
    private String express;
    /**
     * 危害指数计算表达式
     */
    private String nhiExpress;
    /**
     * 身体指数颜色换算表达式
     */
    private String colorExpress;
    /**
     * 可能的危害积分最大值(危害和)
     */
    private Integer maxHazard;
    /**
     * 可能的状态列表
     */
    private List<HealthDataRangState> states;

    /**
     * gradeExpress新参考标志
     */
    private String reference;

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Compared with equals against the requested property, so matching is exact and
     * case-sensitive.
     */
    public String getProperty()
    {
        return property;
    }
    public void setProperty(String property)
    {
        this.property = property;
    }
    /**
     * Empty means the rule applies in any context. Otherwise it should give a boolean; a failed
     * evaluation also lets the rule match.
     */
    public String getExpress()
    {
        return express;
    }
    public void setExpress(String express)
    {
        this.express = express;
    }
    /**
     * HealthDataRangUtils only checks this for null, when it lists hazard properties.
     */
    public String getNhiExpress()
    {
        return nhiExpress;
    }
    public void setNhiExpress(String nhiExpress)
    {
        this.nhiExpress = nhiExpress;
    }
    /**
     * Evaluated with the precise runner against maxHazard, weightSum and the matched state's
     * weight; an empty value skips the rule.
     */
    public String getColorExpress()
    {
        return colorExpress;
    }
    public void setColorExpress(String colorExpress)
    {
        this.colorExpress = colorExpress;
    }
    /**
     * Given to the color expression as the variable maxHazard.
     */
    public Integer getMaxHazard()
    {
        return maxHazard;
    }
    public void setMaxHazard(Integer maxHazard)
    {
        this.maxHazard = maxHazard;
    }
    /**
     * Returns the list field itself, so changes to it change the rule. Its order matters, because
     * range matching takes the first state that contains the value.
     */
    public List<HealthDataRangState> getStates()
    {
        return states;
    }
    public void setStates(List<HealthDataRangState> states)
    {
        this.states = states;
    }

    /**
     * When true, every lookup overwrites each state's minValue and maxValue from its expressions,
     * replacing the parsed bounds.
     */
    public boolean isGradeExpress() {
        return gradeExpress;
    }

    public void setGradeExpress(boolean gradeExpress) {
        this.gradeExpress = gradeExpress;
    }

    /**
     * A primitive, so a rule without this flag in the JSON keeps its fixed bounds.
     */
    private boolean gradeExpress;

    /**
     * 身体指数某状态信息
     */
    public static class HealthDataRangState
    {

        /**
         * 最小值
         */
        private Float minValue;

        /**
         * 最大值
         */
        private Float maxValue;

        /**
         * Used only when gradeExpress is set. A blank expression leaves minValue open (null).
         */
        private String minValueExpress;

        /**
         * Used only when gradeExpress is set. A blank expression leaves maxValue open (null).
         */
        private String maxValueExpress;

        /**
         * 状态名称
         */
        private String stateName;
        /**
         * 状态颜色(16进制)
         */
        private String stateColor;

        /**
         * 是否是正常值
         */
        private boolean normal;

        /**
         * 健康等级(越大越健康)
         */
        private int level;

        /**
         * 危害指数
         */
        private Integer weight;

        /**
         * 危害值
         */
        private Integer hazard;

        /**
         * Gathered across all rules by HealthDataRangUtils.getHealthLabels, which skips nulls and
         * duplicates.
         */
        private String healthLabel;

        /**
         * Gives a range only for a normal state that has both bounds; otherwise it returns null.
         * The bounds go through Float.toString, so 3.9f becomes BigDecimal 3.9 rather than its
         * long binary expansion.
         */
        public NormaRange toNormaRange() {
            return Optional.of(this)
                    .filter(HealthDataRangState::isNormal)
                    .flatMap(state -> Optional.ofNullable(state.getMinValue())
                            .flatMap(minVal -> Optional.ofNullable(state.getMaxValue())
                                    .map(maxVal -> new NormaRange(new BigDecimal(minVal.toString()), new BigDecimal(maxVal.toString())))
                            )
                    )
                    .orElse(null);
        }

        /**
         * Null means the band has no lower limit.
         */
        public Float getMinValue()
        {
            return minValue;
        }

        /**
         * Also the setter used when the bound is computed from minValueExpress, where a failed
         * evaluation stores 0.
         */
        public void setMinValue(Float minValue)
        {
            this.minValue = minValue;
        }

        public Float getMaxValue()
        {
            return maxValue;
        }

        public void setMaxValue(Float maxValue)
        {
            this.maxValue = maxValue;
        }

        public String getMinValueExpress() {
            return minValueExpress;
        }

        public void setMinValueExpress(String minValueExpress) {
            this.minValueExpress = minValueExpress;
        }

        public String getMaxValueExpress() {
            return maxValueExpress;
        }

        public void setMaxValueExpress(String maxValueExpress) {
            this.maxValueExpress = maxValueExpress;
        }

        public String getStateName()
        {
            return stateName;
        }
        public void setStateName(String stateName)
        {
            this.stateName = stateName;
        }
        public String getStateColor()
        {
            return stateColor;
        }
        public void setStateColor(String stateColor)
        {
            this.stateColor = stateColor;
        }

        /**
         * A primitive, so a state without a normal flag in the JSON counts as not normal.
         */
        public boolean isNormal()
        {
            return normal;
        }

        public void setNormal(boolean normal)
        {
            this.normal = normal;
        }

        public int getLevel()
        {
            return level;
        }

        public void setLevel(int level)
        {
            this.level = level;
        }

        /**
         * Given to the color expression as weight for the state that matched the value.
         */
        public Integer getWeight()
        {
            return weight;
        }

        public void setWeight(Integer weight)
        {
            this.weight = weight;
        }

        public Integer getHazard()
        {
            return hazard;
        }

        public void setHazard(Integer hazard)
        {
            this.hazard = hazard;
        }

        public String getHealthLabel() {
            return healthLabel;
        }

        public void setHealthLabel(String healthLabel) {
            this.healthLabel = healthLabel;
        }
    }

}
