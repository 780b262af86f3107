/*
 * Wraps android.util.Log behind the isLog switch: while it is false, d, i, v, w and the
 * two-argument e log nothing. The e with a Throwable always logs, and getStackTraceString passes
 * straight to Log.
 */
package com.m2m.health.utils;

import android.util.Log;

public class Logger
{
    /**
     * Being a constant, false lets the compiler drop the guarded calls; setting it to true turns
     * on every gated method at once.
     */
    private static final boolean isLog = false;

    public static void d(String tag, String msg)
    {
        if (isLog)
        {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg)
    {
        if (isLog)
        {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg)
    {
        if (isLog)
        {
            Log.e(tag, msg);
        }
    }

    /**
     * Not gated by isLog, so errors that carry an exception reach logcat even when other logging
     * is off.
     */
    public static void e(String tag, String msg, Throwable tr)
    {
        Log.e(tag, msg, tr);
    }

    public static void v(String tag, String msg)
    {
        if (isLog)
        {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg)
    {
        if (isLog)
        {
            Log.w(tag, msg);
        }
    }

    public static String getStackTraceString(Throwable tr)
    {
        return Log.getStackTraceString(tr);
    }
}
