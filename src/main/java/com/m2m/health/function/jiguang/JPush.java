/*
 * Lazily created singleton that turns on JPush debug logging, starts the SDK with a context and
 * reads the device's registration ID, logging it.
 */
package com.m2m.health.function.jiguang;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.m2m.health.utils.Logger;

/**
 * 极光JPush
 */
public class JPush {

    private static final String TAG = "JPush";

    public volatile static JPush mInstance;

    /**
     * Double-checked locking on the volatile field creates a single instance even when first calls
     * race.
     */
    public static JPush getInstance() {
        if (mInstance == null) {
            synchronized (JPush.class) {
                if (mInstance == null) {
                    mInstance = new JPush();
                }
            }
        }
        return mInstance;
    }

    private JPush() {
    }

    public void init(Context context) {
        // 初始化
        // 设置开启日志
        JPushInterface.setDebugMode(true);
        // Debug mode is switched on before init, so SDK logging is active from the start.
        JPushInterface.init(context);
    }

    public String getRegistrationID(Context context) {
        // The ID comes straight from JPushInterface and is logged and returned as is.
        String registrationID = JPushInterface.getRegistrationID(context);
        Logger.i(TAG, "RegistrationID=" + registrationID);
        return registrationID;
    }

}
