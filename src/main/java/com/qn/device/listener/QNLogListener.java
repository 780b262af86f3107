package com.qn.device.listener;

/**
 * Receives the SDK's log lines.
 */
public interface QNLogListener {
    void onLog(String log);
}
