package slim;

import android.content.Context;

import com.dravanex.scale.model.BleUser;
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
 * Keeps the slim-scale session QNBleApi starts. The link to the scale (the vendor's BLE-centre
 * library) is device-side and has no stand-in in this build yet, so startMeasure only records the
 * scale the session is for and disconnect ends it; no command reaches a scale: those answering a
 * boolean answer false (QNBleApi then reports ERROR_DEVICE_TYPE), the others call back
 * ERROR_DEVICE_NOSUPPORT_FUNCTION, and restoreFactorySettings sends nothing.
 */
public final class SlimScaleManager {

    public static final SlimScaleManager INSTANCE = new SlimScaleManager();

    private static SlimScaleDevice device;

    private SlimScaleManager() {
    }

    /**
     * Nothing to set up while the scale link has no stand-in.
     */
    public static void init(Context context) {
    }

    public static void startMeasure(SlimScaleDevice slimScaleDevice, BleUser user, int unit, QNSlimDeviceConfig config) {
        device = slimScaleDevice;
    }

    public void disconnect(SlimScaleDevice slimScaleDevice) {
        if (device == slimScaleDevice) {
            device = null;
        }
    }

    public static boolean deleteUsers(List<Integer> users, QNResultCallback callback) {
        return false;
    }

    public static boolean identifyWeight(double weight, QNResultCallback callback) {
        return false;
    }

    public static void restoreFactorySettings() {
    }

    public static void switchUser(BleUser user, QNResultCallback callback) {
        notSupported(callback);
    }

    public static void updateDeviceConfig(QNSlimDeviceConfig config, QNResultCallback callback) {
        notSupported(callback);
    }

    public static void updateUserCurveData(int userIndex, QNSlimUserCurveData curveData, QNResultCallback callback) {
        notSupported(callback);
    }

    public static void updateUserSlimConfig(int userIndex, QNSlimUserSlimConfig config, QNResultCallback callback) {
        notSupported(callback);
    }

    private static void notSupported(QNResultCallback callback) {
        CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
        callback.onResult(status.getCode(), status.getMsg());
    }
}
