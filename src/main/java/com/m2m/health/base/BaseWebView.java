/*
 * WebView subclass whose every constructor passes the context through a helper that, only on
 * Android 5.1 (API 22), swaps it for a configuration context.
 */
package com.m2m.health.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 重写WebView
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(getFixdsContext(context));
    }

    public BaseWebView(Context context, AttributeSet attrs){
        super(getFixdsContext(context), attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr){
        super(getFixdsContext(context), attrs, defStyleAttr);
    }

    /* 问题：解决WebView在5.1(api22)上的崩溃问题 */
    private static Context getFixdsContext(Context context) {
        // The context gets an empty Configuration only at exactly API 22; every other version
        // receives the caller's context unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1){
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
