/*
 * Base class for per-module loggers: each instance carries a ModuleTag and formats lines exactly
 * as BleCenterLogger does. A static flag gates the Interior log calls for every instance and for
 * BleCenterLogger. Formatted text goes to BleOperator's library listener, and WRIST or CENTER text
 * also goes to its wrist listener.
 */
package com.dravanex.struct.blecenter.base;

import com.dravanex.struct.blecenter.abstraction.LibLogListener;
import com.dravanex.struct.blecenter.constant.LogLevel;
import com.dravanex.struct.blecenter.constant.ModuleTag;
import com.dravanex.struct.blecenter.opera.BleOperator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class QNLogger {
    public ModuleTag moduleTag;
    /**
     * Shared mutable static; it starts false, so Interior messages are dropped until
     * setInteriorLogEnable(true) is called.
     */
    public static boolean INTERIOR_LOG_ENABLE = false;

    /**
     * A new SimpleDateFormat is built on each call, so no formatter state is shared between
     * callers.
     */
    public static String getNowFormatTimestamp() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat
                ("yyyy-MM-dd HH:mm:ss.SSS",
                Locale.CHINA);

        // The four trailing spaces remain inside the timestamp part, so after joining there are
        // five spaces between the time and the level.
        return formatter.format(date) + "    ";
    }

    public static void setInteriorLogEnable(boolean enable) {
        INTERIOR_LOG_ENABLE = enable;
    }

    /**
     * The tag is read on every log call; a null tag would fail when log dereferences
     * moduleTag.tag.
     */
    public QNLogger(ModuleTag moduleTag) {
        this.moduleTag = moduleTag;
    }

    public void logD(String... message) {
        log(LogLevel.D, message);
    }

    public void logE(String... message) {
        log(LogLevel.E, message);
    }

    public void logI(String... message) {
        log(LogLevel.I, message);
    }

    public void logInteriorD(String... message) {
        if (INTERIOR_LOG_ENABLE) {
            logD(message);
        }
    }

    public void logInteriorE(String... message) {
        if (INTERIOR_LOG_ENABLE) {
            logE(message);
        }
    }

    public void logInteriorI(String... message) {
        if (INTERIOR_LOG_ENABLE) {
            logI(message);
        }
    }

    /**
     * Final, so subclasses can change which level methods call it but not the line format or
     * routing.
     */
    public final void log(LogLevel logLevel, String... message) {
        String result = String.join(" ", getNowFormatTimestamp(), logLevel.getDescription(), "QN-BLE", moduleTag.tag, String.join(" ", message));

        LibLogListener libLogListener = BleOperator.getLibLogListener();
        if (libLogListener != null)
            libLogListener.onLog(result);

        if (moduleTag == ModuleTag.WRIST || moduleTag == ModuleTag.CENTER) {
            LibLogListener wristLogListener = BleOperator.getWristLogListener();
            if (wristLogListener != null)
                wristLogListener.onLog(result);
        }
    }
}
