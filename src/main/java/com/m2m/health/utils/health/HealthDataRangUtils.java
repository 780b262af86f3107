/*
 * Parses a list of range rules from the app's property-range JSON once, when the class is
 * initialised, and answers lookups against that list. getHealthDataRangVO picks the rule for a
 * property whose condition holds in a given QLExpress context; for grade-expression rules it also
 * recomputes the state bounds from that context. getDataRangState then finds the state whose
 * bounds contain a value, and isNormal, getNormaRange and getHealthIndexValue build on these two
 * steps. The rule and state objects are shared static state, and recomputed bounds are written
 * into them, so they keep the values from the most recent lookup.
 */
package com.m2m.health.utils.health;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.m2m.health.MyApp;
import com.ql.util.express.DefaultContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class HealthDataRangUtils {

    /**
     * Shared by every lookup; getHealthDataRangVO changes the state bounds of grade-expression
     * rules in place.
     */
    public static final List<HealthDataRangVO> HEALTH_DATA_RANG_VOS;
    static {
        try {
            HEALTH_DATA_RANG_VOS = JSON.parseObject(MyApp.getIns().getPropertyRange(),
                    new TypeReference<List<HealthDataRangVO>>() {}.getType());
        } catch (Exception exception) {
            // An exception here aborts class initialisation. The first use of the class then
            // throws ExceptionInInitializerError, and later uses throw NoClassDefFoundError.
            throw new RuntimeException("Error while initializing constants.", exception);
        }
    }

    /**
     * 获取指标范围信息(规则)
     *
     * @param property    指标项标记
     * @param context     上下文信息
     * @return 指标范围信息
     */
    public static HealthDataRangVO getHealthDataRangVO(String property, DefaultContext<String, Object> context)
    {
        if (HEALTH_DATA_RANG_VOS == null) {
            return null;
        }
        // A rule matches when its property equals the argument and its expression is empty, true,
        // or fails to evaluate; only a false result excludes it. For example, the expression age
        // >= 60 with age 45 in the context excludes that rule, which lets another rule for the
        // same property match.
        return HEALTH_DATA_RANG_VOS.stream()
                .filter(dataRang -> dataRang.getProperty().equals(property))
                .filter(dataRang -> {
                    try {
                        if (StringUtils.isNotEmpty(dataRang.getExpress())) {
                            return executeExpress(dataRang.getExpress(), context);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    return true;
                })
                .findAny()
                .map(dataRang -> {
                    // The bounds are stored on the shared state objects, so a later lookup with a
                    // different context replaces them.
                    if (dataRang.isGradeExpress()) {
                        for (HealthDataRangVO.HealthDataRangState rangState : dataRang.getStates()) {
                            setFloatValueByExpress(rangState.getMinValueExpress(), rangState::setMinValue, context);
                            setFloatValueByExpress(rangState.getMaxValueExpress(), rangState::setMaxValue, context);
                        }
                    }
                    return dataRang;
                })
                .orElse(null);
    }

    private static void setFloatValueByExpress(String express,
                                               Consumer<Float> setter,
                                               DefaultContext<String, Object> context
    ) {
        // A blank expression leaves the bound open (null); a failing one sets it to 0.
        if (StringUtils.isNotBlank(express)) {
            try {
                // For example, an expression that gives 12.345 is rounded HALF_UP to 12.35 before
                // it becomes a Float.
                setter.accept(executePreciseExpress(express, context).setScale(2, RoundingMode.HALF_UP).floatValue());
            } catch (Exception e) {
                setter.accept(0F);
            }
        } else {
            setter.accept(null);
        }
    }

    public static List<NormaRange> getNormaRange(List<HealthDataRangVO.HealthDataRangState> states) {
        // Null or empty input gives an empty list. States that are not normal or that lack a bound
        // are dropped, so the result can be shorter than the input.
        if (states == null || states.isEmpty()) {
            return Collections.emptyList();
        }
        return states.stream()
                .map(HealthDataRangVO.HealthDataRangState::toNormaRange)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    public static NormaRange getNormaRange(String property, DefaultContext<String, Object> context)
    {
        // The bounds of grade-expression rules come from this context, because the lookup
        // recomputes them before the states are read.
        HealthDataRangVO dataRang = getHealthDataRangVO(property, context);
        if (dataRang != null) {
            return dataRang.getStates().stream()
                    .filter(HealthDataRangVO.HealthDataRangState::isNormal)
                    .map(HealthDataRangVO.HealthDataRangState::toNormaRange)
                    .findAny()
                    .orElse(null);
        }
        return null;
    }

    /**
     * 是否正常值
     * @param property 检测指标
     * @param context  上下文信息
     * @param value    检测值
     * @return 是否正常值
     */
    public static boolean isNormal(String property, DefaultContext<String, Object> context, Float value)
    {
        // When no rule or no state contains the value, the result is true, so unknown properties
        // and values outside every band count as normal.
        HealthDataRangVO.HealthDataRangState state = getHealthDataRangState(property, context, value);
        if (state != null) {
            return state.isNormal();
        }
        return true;
    }

    /**
     * 获取指标范围信息
     * @param property 检测指标
     * @param context  上下文信息
     * @param value    检测值
     * @return 指标范围信息
     */
    public static HealthDataRangVO.HealthDataRangState getHealthDataRangState(String property, DefaultContext<String, Object> context, Float value)
    {
        return getDataRangState(getHealthDataRangVO(property, context), value);
    }

    public static HealthDataRangVO.HealthDataRangState getDataRangState(HealthDataRangVO dataRang, Float value)
    {
        // States are tried in list order, and the first one containing the value wins; both bounds
        // are inclusive. With one state up to 3.9 and another from 3.9 to 6.1, the value 3.9
        // matches the first. A state with both bounds null never matches. The value is unboxed, so
        // it must not be null.
        if (dataRang != null) {
            for (HealthDataRangVO.HealthDataRangState rangState : dataRang.getStates()) {
                Float minValue = rangState.getMinValue();
                Float maxValue = rangState.getMaxValue();
                if (minValue != null && maxValue != null && value >= minValue && value <= maxValue) {
                    return rangState;
                } else if (minValue == null && maxValue != null && value <= maxValue) {
                    return rangState;
                } else if (minValue != null && maxValue == null && value >= minValue) {
                    return rangState;
                }
            }
        }
        return null;
    }

    private static boolean executeExpress(String express, DefaultContext<String, Object> context) throws Exception
    {
        // The result is cast to boolean, so a non-boolean result throws, and getHealthDataRangVO
        // then treats the rule as a match. The true flag asks the runner to cache the parsed
        // expression.
        return (boolean) ExpressRunnerUtils.EXPRESS_RUNNER_COMMON.execute(express, context, null, true, false);
    }

    private static BigDecimal executePreciseExpress(String express, DefaultContext<String, Object> context) throws Exception
    {
        Object value = ExpressRunnerUtils.EXPRESS_RUNNER_PRECISE.execute(express, context, null, true, false);
        // Converting through toString keeps the runner's decimal text exact. A null result throws
        // here, and setFloatValueByExpress turns that into 0.
        return new BigDecimal(value.toString());
    }

    /**
     * 计算年龄，并非精确算法
     * @param date   出生日期
     * @param toDate 截止日期，为空时取当前时间
     * @return 年龄
     */
    public static int getAge(Date date, Date toDate)
    {
        // Subtracts the years, then takes off one more if the end date's month and day fall before
        // the birth month and day. For example, a birth on month 6 day 15 and an end date thirty
        // years later on month 6 day 14 give month 0 and day -1, so the age is 30 - 1 = 29. A null
        // toDate means now.
        Calendar birthDate = Calendar.getInstance();
        birthDate.setTime(date);

        Calendar nowDate = Calendar.getInstance();
        if (toDate != null) {
            nowDate.setTime(toDate);
        }

        int age = nowDate.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

        int month = nowDate.get(Calendar.MONTH) - birthDate.get(Calendar.MONTH);
        int day = nowDate.get(Calendar.DAY_OF_MONTH) - birthDate.get(Calendar.DAY_OF_MONTH);
        if (month < 0 || (month == 0 && day < 0)) {
            age--;
        }

        return age;
    }

    /**
     * 获取身体指数的量化值
     *
     * @param property  检测项
     * @param value     检测值
     * @param weightSum 权重和
     * @return 身体指数的量化值
     */
    public static HealthIndexPropertyVO getHealthIndexValue(String property, Float value, Integer weightSum)
    {
        // Rules without a color expression are skipped. If a rule has no state containing the
        // value, the loop moves on to the next rule for the same property.
        for (HealthDataRangVO dataRang : HEALTH_DATA_RANG_VOS) {
            if (dataRang.getProperty().equals(property) && StringUtils.isNotEmpty(dataRang.getColorExpress())) {
                try {
                    DefaultContext<String, Object> context = new DefaultContext<>();

                    // The color expression sees maxHazard and weightSum from here, and weight from
                    // the matched state.
                    context.put("maxHazard", dataRang.getMaxHazard());
                    context.put("weightSum", weightSum);

                    HealthDataRangVO.HealthDataRangState rangState = getDataRangState(dataRang, value);
                    if (rangState != null) {
                        context.put("weight", rangState.getWeight());

                        Object colorExpressRes = ExpressRunnerUtils.EXPRESS_RUNNER_PRECISE.execute(dataRang.getColorExpress(), context, null, true, false);
                        // Only colorVal is set; nhiVal stays null.
                        HealthIndexPropertyVO indexProperty = new HealthIndexPropertyVO();
                        indexProperty.setColorVal(new BigDecimal(colorExpressRes.toString()));
                        return indexProperty;
                    }
                } catch (Exception exception) {
                    // 执行出错时停止遍历
                    break;
                }
            }
        }
        // Reached when no rule applies or an evaluation failed.
        return null;
    }

    public static List<String> getHazardProperties() {
        // Properties come in list order and repeat when several rules share one.
        return HEALTH_DATA_RANG_VOS.stream()
                .filter(it -> Objects.nonNull(it.getNhiExpress()))
                .map(HealthDataRangVO::getProperty)
                .collect(Collectors.toList());
    }

    public static List<String> getHealthLabels() {
        // Collects the labels of every state of every rule, skips nulls, and removes duplicates
        // while keeping first-seen order.
        return HEALTH_DATA_RANG_VOS.stream()
                .flatMap(healthDataRangVO -> healthDataRangVO.getStates().stream())
                .filter(it -> it.getHealthLabel() != null)
                .map(HealthDataRangVO.HealthDataRangState::getHealthLabel)
                .distinct()
                .collect(Collectors.toList());
    }

}
