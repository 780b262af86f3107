/*
 * One shared instance, created when the class loads, keeps a single EightVisitorAdjust. Each call
 * to setEightVisitorAdjustor replaces the previous one, and null can be stored.
 */
package com.dravanex.scale.config;

/**
 * Holds the visitor calculation the eight-electrode measurement side applies.
 */
public class EightVisitorAdjustManager {
    private static final EightVisitorAdjustManager INSTANCE = new EightVisitorAdjustManager();
    private EightVisitorAdjust eightVisitorAdjustor;

    public static EightVisitorAdjustManager getInstance() {
        return INSTANCE;
    }

    public void setEightVisitorAdjustor(EightVisitorAdjust eightVisitorAdjustor) {
        this.eightVisitorAdjustor = eightVisitorAdjustor;
    }
}
