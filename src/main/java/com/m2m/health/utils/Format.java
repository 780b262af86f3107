/*
 * Formats a double with a DecimalFormat pattern chosen by type.
 */
package com.m2m.health.utils;

import java.text.DecimalFormat;

public class Format {

    /**
     * @param type   0-整数，1-一位小数，2-一到两位小数
     * @param number 要格式化的数
     */
    public static String format(int type, double number) {
        // For example, 3.456 gives "3" at type 0, "3.5" at type 1 and "3.46" at type 2; any other
        // type behaves like type 1.
        if (type == 0) {
            return new DecimalFormat("#").format(number);
        } else if (type == 1) {
            return new DecimalFormat("0.0").format(number);
        } else if (type == 2) {
            return new DecimalFormat("0.0#").format(number);
        }
        return new DecimalFormat("0.0").format(number);
    }

}
