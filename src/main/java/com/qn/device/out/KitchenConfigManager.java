/*
 * Keeps one process-wide holder, reached through getInstance, whose setConfig replaces the stored
 * kitchen-scale settings on every call.
 */
package com.qn.device.out;

/**
 * Holds the kitchen-scale settings the app set.
 */
class KitchenConfigManager {
    private static final KitchenConfigManager INSTANCE = new KitchenConfigManager();

    private QNBleKitchenConfig config;

    static KitchenConfigManager getInstance() {
        return INSTANCE;
    }

    void setConfig(QNBleKitchenConfig config) {
        this.config = config;
    }
}
