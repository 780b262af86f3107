// Stand-in for the scale SDK's device-link layer (connection service of a VA user-management
// scale; Bluetooth hardware and the vendor's device library can't be had). It links to the
// stand-in scale (StandInUserScale, which answers by local broadcast: connection states, a
// registered user; a VA scale has no Wi-Fi) and hands it the commands while linked; each command
// is refused (false) while none is. applyOta runs the update on the scale, told to the OtaListener.
package com.dravanex.scale.measure.ble.va;

import android.content.Context;

import com.dravanex.qnble.scanner.StandInUserScale;
import com.dravanex.scale.kalman.KalmanHistory;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.EightResistanceData;
import com.dravanex.scale.ota.jieli.OtaListener;

import java.util.List;

public final class ScaleVAManagerService {
    private static final ScaleVAManagerService INSTANCE = new ScaleVAManagerService();
    private volatile BleScale scale;
    private volatile StandInUserScale device;

    private ScaleVAManagerService() {
    }

    public static ScaleVAManagerService getInstance(Context context) {
        return INSTANCE;
    }

    public void startConnect(Context context, BleScale bleScale, BleUser bleUser) {
        scale = bleScale;
        device = StandInUserScale.connect(context, bleScale, bleUser, 0, 0);
    }

    public void stopConnect() {
        if (device != null) {
            device.disconnect();
        }
        scale = null;
        device = null;
    }

    public boolean setFatMeasurementSwitch(boolean fatMeasurement, boolean waterBackLight) {
        return scale != null;
    }

    public boolean switchUser(BleUser bleUser) {
        return device != null && device.switchUser(bleUser);
    }

    public boolean identifyWeight(double weight) {
        if (device != null) {
            device.identifyWeight = weight;
        }
        return device != null;
    }

    public boolean deleteUser(List<Integer> userIndexes) {
        return device != null && device.deleteUsers(userIndexes);
    }

    public boolean setBabyCarryingModelSwitch(boolean open) {
        if (device != null) {
            device.babyCarrying = open;
        }
        return device != null;
    }

    /** Taken while a scale is connected and the image is not empty. */
    public boolean applyOta(byte[] image, OtaListener listener) {
        if (scale == null || image == null || image.length == 0) {
            return false;
        }
        device.applyOta(scale, listener);
        return true;
    }

    /** Taken; the stand-in user scale takes no measurements, so nothing is written. */
    public void sendHistoryResistanceAndKalmanFilterState(KalmanHistory history) {
    }

    /** Taken; the stand-in user scale takes no measurements, so nothing is written. */
    public void offerOverwriteResistanceData(EightResistanceData data, String huId) {
    }
}
