package com.m2m.health.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.m2m.health.MyApp;

/**
 * Shows a short toast from any thread (BLE callbacks, the JS bridge and image threads call it).
 */
public class ToastUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(String msg) {
        handler.post(() -> Toast.makeText(MyApp.app, msg, Toast.LENGTH_SHORT).show());
    }
}
