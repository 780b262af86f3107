/*
 * Random UUID text with the dashes removed, leaving 32 hex characters.
 */
package com.m2m.health.utils;

import java.util.UUID;

public class MyUtils {

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
