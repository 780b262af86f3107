// Stand-in for the scale SDK's device-link layer (connection service of a VA user-management
// scale; Bluetooth hardware and the vendor's device library can't be had). For now it only keeps
// the scale it is connected to: each command is taken (true) while one is, refused otherwise;
// applyOta marks the OTA as running (OtaEventUtil). It will play the scale (issue 11) and then
// emit, by local broadcast, com.dravanex.ble.BROADCAST_CONNECTION_STATE (incl. the user and Wi-Fi
// states), com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT/_DATA/_STORE_DATA/_BATTERY_DATA
// for ScaleEventReceiver and the OTA progress to the OtaListener it was given.
package com.dravanex.scale.measure.ble.va;

import android.content.Context;

import com.dravanex.scale.kalman.KalmanHistory;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.EightResistanceData;
import com.dravanex.scale.ota.jieli.OtaEventUtil;
import com.dravanex.scale.ota.jieli.OtaListener;

import java.util.List;

public final class ScaleVAManagerService {
    private static final ScaleVAManagerService INSTANCE = new ScaleVAManagerService();
    private volatile BleScale scale;

    private ScaleVAManagerService() {
    }

    public static ScaleVAManagerService getInstance(Context context) {
        return INSTANCE;
    }

    public void startConnect(Context context, BleScale bleScale, BleUser bleUser) {
        scale = bleScale;
    }

    public void stopConnect() {
        scale = null;
    }

    public boolean setFatMeasurementSwitch(boolean fatMeasurement, boolean waterBackLight) {
        return scale != null;
    }

    public boolean switchUser(BleUser bleUser) {
        return scale != null;
    }

    public boolean identifyWeight(double weight) {
        return scale != null;
    }

    public boolean deleteUser(List<Integer> userIndexes) {
        return scale != null;
    }

    public boolean setBabyCarryingModelSwitch(boolean open) {
        return scale != null;
    }

    /** Taken while a scale is connected and the image is not empty. */
    public boolean applyOta(byte[] image, OtaListener listener) {
        if (scale == null || image == null || image.length == 0) {
            return false;
        }
        OtaEventUtil.begin(listener);
        return true;
    }

    /** Written to the scale with the next measurement (issue 11). */
    public void sendHistoryResistanceAndKalmanFilterState(KalmanHistory history) {
    }

    /** Written to the scale with the next measurement (issue 11). */
    public void offerOverwriteResistanceData(EightResistanceData data, String huId) {
    }
}
