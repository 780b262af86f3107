/*
 * Process-wide singleton holding one QNConfig. It returns null until setQNConfig is called, and
 * each set replaces the previous config.
 */
package com.qn.device.config;

import com.qn.device.out.QNConfig;

/**
 * Holds the SDK-wide QNConfig.
 */
public class QNConfigManager {
    private static final QNConfigManager INSTANCE = new QNConfigManager();

    private QNConfig qnConfig;

    private QNConfigManager() {
    }

    public static QNConfigManager getInstance() {
        return INSTANCE;
    }

    public QNConfig getQNConfig() {
        return qnConfig;
    }

    public void setQNConfig(QNConfig qnConfig) {
        this.qnConfig = qnConfig;
    }
}
