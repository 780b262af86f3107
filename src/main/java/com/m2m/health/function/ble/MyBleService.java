package com.m2m.health.function.ble;

/**
 * 蓝牙模块, the device managers name their log tags after it.
 */
public class MyBleService {
    public static final String TAG = "MyBleService";
}
