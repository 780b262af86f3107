/*
 * Converts pixels to dp; adding 0.5 rounds, so 75 px at density 2 gives 38.
 */
package com.m2m.health.utils;

import android.content.Context;

public class ScreenUtils {

    public static int px2dp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
