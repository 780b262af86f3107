package com.dravanex.utils;

import helper.QNLogger;

/**
 * Log of the broadcast-scale decoding, written through the SDK's logger under its own name.
 */
public final class QNBroadcastLogger {

    private QNBroadcastLogger() {
    }

    public static void i(String msg) {
        QNLogger.info("QNBroadcast", msg);
    }
}
