package slim;

import android.content.Context;

import com.dravanex.scale.model.BleUser;
import com.dravanex.struct.slimscale.SlimScaleController;
import com.dravanex.struct.slimscale.model.SlimScaleDevice;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.out.QNSlimDeviceConfig;
import com.qn.device.out.QNSlimUserCurveData;
import com.qn.device.out.QNSlimUserSlimConfig;

import java.util.List;

/**
 * 瘦身秤管理
 * <p>
 * Hands the slim-scale session QNBleApi starts, and its commands, to the BLE library's
 * slim-scale module (SlimScaleController). Commands answering a boolean leave the report to
 * QNBleApi; the others report through the callback: OK when the scale took the command,
 * ERROR_DEVICE_TYPE when no slim scale is connected. The scale's own answers reach the data
 * listener through ScaleAlertReceiver.
 */
public final class SlimScaleManager {

    public static final SlimScaleManager INSTANCE = new SlimScaleManager();

    private static Context context;

    private SlimScaleManager() {
    }

    public static void init(Context context) {
        SlimScaleManager.context = context.getApplicationContext();
    }

    public static void startMeasure(SlimScaleDevice slimScaleDevice, BleUser user, int unit, QNSlimDeviceConfig config) {
        SlimScaleController.connect(context, slimScaleDevice, user, unit, config);
    }

    public void disconnect(SlimScaleDevice slimScaleDevice) {
        SlimScaleController.disconnect(slimScaleDevice);
    }

    public static boolean deleteUsers(List<Integer> users, QNResultCallback callback) {
        return SlimScaleController.deleteUsers(users);
    }

    public static boolean identifyWeight(double weight, QNResultCallback callback) {
        return SlimScaleController.identifyWeight(weight);
    }

    public static void restoreFactorySettings() {
        SlimScaleController.restoreFactorySettings();
    }

    public static void switchUser(BleUser user, QNResultCallback callback) {
        report(callback, SlimScaleController.switchUser(user));
    }

    public static void updateDeviceConfig(QNSlimDeviceConfig config, QNResultCallback callback) {
        report(callback, SlimScaleController.updateDeviceConfig(config));
    }

    public static void updateUserCurveData(int userIndex, QNSlimUserCurveData curveData, QNResultCallback callback) {
        report(callback, SlimScaleController.updateUserCurveData(userIndex, curveData));
    }

    public static void updateUserSlimConfig(int userIndex, QNSlimUserSlimConfig config, QNResultCallback callback) {
        report(callback, SlimScaleController.updateUserSlimConfig(userIndex, config));
    }

    private static void report(QNResultCallback callback, boolean taken) {
        CheckStatus status = taken ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(status.getCode(), status.getMsg());
    }
}
