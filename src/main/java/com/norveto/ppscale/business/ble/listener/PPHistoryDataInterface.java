package com.norveto.ppscale.business.ble.listener;

public interface PPHistoryDataInterface {
    /** One stored weighing; timeSeconds is its UTC time. */
    void monitorHistoryData(double weightKg, long timeSeconds);

    void monitorHistoryEnd();
}
