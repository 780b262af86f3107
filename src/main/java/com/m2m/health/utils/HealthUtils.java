/*
 * Maps body-measurement keys to display names and units. Both methods switch on the exact key
 * string and return an empty string for keys they do not list.
 */
package com.m2m.health.utils;

public class HealthUtils {

    public static String getPropertyName(String key) {
        String name = "";
        // A null key throws NullPointerException, because switching on a String calls its
        // hashCode.
        switch (key) {
            case "bodyScore":
                name = "身体得分";
                break;
            case "weight"://体重
                name = "体重";
                break;
            case "bmi"://BMI
                name = "BMI";
                break;
            case "fat"://脂肪率
                name = "脂肪率";
                break;
            case "bm"://基础代谢
                name = "基础代谢";
                break;
            case "pbw"://水份率
                name = "水份率";
                break;
            case "boneMass"://骨量
                name = "骨量";
                break;
            case "pulse"://脉搏
                name = "脉搏";
                break;
            case "proteinRatio"://蛋白质率
                name = "蛋白质率";
                break;
            case "smr"://骨骼肌率
                name = "骨骼肌率";
                break;
            case "vfr"://内脏脂肪等级
                name = "内脏脂肪等级";
                break;
            case "dw"://去脂体重
                name = "去脂体重";
                break;
            case "mw"://肌肉重量
                name = "肌肉重量";
                break;
        }
        return name;
    }

    public static String getUnit(String key) {
        String unit = "";
        // Only mass, percentage and pulse keys carry a unit: weight yields kg and fat yields %,
        // while bodyScore, bmi, bm and vfr, though named by getPropertyName, fall through to an
        // empty string.
        switch (key) {
            case "weight"://体重
            case "boneMass"://骨量
            case "dw"://去脂体重
            case "mw"://肌肉重量
                unit = "kg";
                break;
            case "fat"://脂肪率
            case "pbw"://水份率
            case "smr"://骨骼肌率
            case "proteinRatio"://蛋白质率
                unit = "%";
                break;
            case "pulse"://脉搏
                unit = "次/分";
                break;
        }
        return unit;
    }
}
