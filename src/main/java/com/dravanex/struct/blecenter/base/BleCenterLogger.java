package com.dravanex.struct.blecenter.base;

import com.dravanex.struct.blecenter.abstraction.LibLogListener;
import com.dravanex.struct.blecenter.constant.LogLevel;
import com.dravanex.struct.blecenter.constant.ModuleTag;
import com.dravanex.struct.blecenter.opera.BleOperator;

public final class BleCenterLogger {
    /**
     * Any attempt to instantiate throws NullPointerException, so the class is usable only through
     * its static methods.
     */
    public BleCenterLogger() {
        throw null;
    }

    public static void logD(ModuleTag moduleTag, String... message) {
        log(LogLevel.D, moduleTag, message);
    }

    public static void logE(ModuleTag moduleTag, String... message) {
        log(LogLevel.E, moduleTag, message);
    }

    public static void logI(ModuleTag moduleTag, String... message) {
        log(LogLevel.I, moduleTag, message);
    }

    public static void logInteriorD(ModuleTag moduleTag, String... message) {
        // This reads the static flag in QNLogger, so QNLogger.setInteriorLogEnable switches these
        // gates and the instance ones together.
        if (QNLogger.INTERIOR_LOG_ENABLE) {
            logD(moduleTag, message);
        }
    }

    public static void logInteriorE(ModuleTag moduleTag, String... message) {
        if (QNLogger.INTERIOR_LOG_ENABLE) {
            logE(moduleTag, message);
        }
    }

    public static void logInteriorI(ModuleTag moduleTag, String... message) {
        if (QNLogger.INTERIOR_LOG_ENABLE) {
            logI(moduleTag, message);
        }
    }

    /**
     * The parts are joined with single spaces: timestamp, level description, the fixed "QN-BLE"
     * label, the module tag, then the message parts, which are themselves space-joined; messages
     * "a","b" therefore end in "... QN-BLE <tag> a b".
     */
    public static void log(LogLevel logLevel, ModuleTag moduleTag, String... message) {
        String result = String.join(" ", QNLogger.getNowFormatTimestamp(), logLevel.getDescription(), "QN-BLE", moduleTag.tag, String.join(" ", message));

        LibLogListener libLogListener = BleOperator.getLibLogListener();
        if (libLogListener != null)
            libLogListener.onLog(result);

        // WRIST and CENTER output is duplicated to the second listener, so a client registering
        // both sees those lines twice.
        if (moduleTag == ModuleTag.WRIST || moduleTag == ModuleTag.CENTER) {
            LibLogListener wristLogListener = BleOperator.getWristLogListener();
            if (wristLogListener != null)
                wristLogListener.onLog(result);
        }

    }
}
