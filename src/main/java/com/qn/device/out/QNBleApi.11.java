package com.qn.device.out;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.qn.device.config.QNConfigManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNSlimAlarmOperation;
import com.qn.device.constant.QNSlimAlarmWeekDays;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.out.slim.SlimScaleManager;
import java.lang.ref.WeakReference;
import java.util.List;

import qn.scale.helper.AlgorithmHelper;
import qn.scale.helper.BaseAsyncTask;
import qn.scale.helper.DeviceConfig;
import qn.scale.helper.QNLogger;

/**
 * SDK entry point for one app. It holds the current device, user, scan listener and receivers. The
 * status fields below are static, so every instance shares them.
 */
public class QNBleApi implements QNUnit {

    private static final String TAG = "QNBleApi-qnsdkX-2.29.1";

    static boolean initialized;
    /**
     * Starts as "not initialised". Methods that report lastStatus without setting it pass on
     * whatever status the last call left behind.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    private final Context context;

    private ScaleUserManager scaleManager;

    private QNUser user;
    private ScaleEventReceiver scaleEventReceiver;

    private final ContextHandler handler;

    private BleScanHelper.BleScanner discoveryReceiver;
    private QNBleDevice device;

    private QNBleDeviceDiscoveryListener discoveryListener;

    /**
     * Reports the current lastStatus rather than a status of its own. Enhanced broadcast mode is
     * stopped first, whatever the device type.
     */
    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        QNLogger.info(TAG, "进入stopBleDeviceDiscovery");
        QNConfig config = QNConfigManager.getInstance().getQNConfig();
        if (config != null && config.isEnhanceBleBroadcast()) {
            stopBroadcast();
        }

        // For these four device types the listener gets onStopScan and the method returns before
        // the scanner is stopped.
        if (device != null && discoveryListener != null && (
                device.getDeviceType() == 124 || device.getDeviceType() == 121
                || device.getDeviceType() == 120 || device.getDeviceType() == 123)) {
            discoveryListener.onStopScan();
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.info(TAG, "是广播秤 return");
            return;
        }

        // The local copy makes the null check and the stopScan call use the same reference even if
        // the field is reassigned.
        BleScanHelper.BleScanner discoveryReceiver = this.discoveryReceiver;
        if (discoveryReceiver != null) {
            discoveryReceiver.stopScan();
            QNLogger.info(TAG, "stopBleDeviceDiscovery--停止蓝牙扫描");
        }
        if (callback == null) {
            QNLogger.info(TAG, "stopBleDeviceDiscovery--callback==null");
            return;
        }

        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * Checks run in this order. A null callback returns silently. If the SDK is not initialised
     * the result is ERROR_NOT_INIT_SDK. Otherwise the user, birthday and gender are each required.
     * Every result is stored in lastStatus.
     */
    public void switchHeightScaleUser(QNUser user, QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "switchHeightScaleUser--callback==null");
            return;
        }
        if (initialized) {
            if (user == null) {
                QNLogger.error(TAG, "switchHeightScaleUser--user==null");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
            if (user.getBirthDay() == null) {
                QNLogger.error(TAG, "switchHeightScaleUser--BirthDay==null");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
            if (TextUtils.isEmpty(user.getGender())) {
                QNLogger.error(TAG, "switchHeightScaleUser--Gender is empty");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
            // The receiver and manager get the new user before the service does, so later events
            // already see that user.
            this.user = user;
            if (scaleEventReceiver != null) {
                scaleEventReceiver.setUser(user);
            }
            if (scaleManager != null) {
                scaleManager.setUser(user);
            }
            // switchUserScaleUser passes device.isUserScale() here; this method always passes
            // false.
            BleUser newUser = user.createBleUser(user, false);

            HeightScaleBleService.switchHeightScaleUser(context, newUser);
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "switchHeightScaleUser--还未初始化就调用了此方法");
        }
    }

    /**
     * The algorithm is chosen in steps, and later steps win. First it is matched from shape and
     * goal, where -1 is an error. A match of 0 or 10 falls back to the device method. A valid
     * selfhood overrides that. A device method of 1 forces 1. After conversion, eight-electrode
     * devices force 7. Example: a match of 10 with device method 2 and no valid selfhood gives 2.
     * With device method 1 the result is 1 even when selfhood is valid.
     */
    public void switchUserScaleUser(QNUser user, QNResultCallback callback) {
        boolean result;
        if (device != null) {
            BleUser newUser = user.createBleUser(user, device.isUserScale());
            int algorithm = AlgorithmHelper.matchAlgorithm(user.getUserShape(), user.getUserGoal());

            if (algorithm != -1) {

                if (algorithm == 0 || algorithm == 10) {
                    algorithm = device.getCalculateMethod();
                }

                if (user.isSelfhoodValid()) {
                    algorithm = user.getSelfhood();
                }
                if (device.getCalculateMethod() == 1) {
                    algorithm = 1;
                }
                QNLogger.debug(TAG, "切换到用户 " + user);
                QNLogger.debug(TAG, "fmf: " + DeviceConfig.fmf);
                QNLogger.debug(TAG, "switchUserScaleUser--秤类型:" + device.getDeviceType());
                QNLogger.debug(TAG, "switchUserScaleUser--DecoderDeviceType:" + device.getDecoderDeviceType());

                // Conversion uses the athlete type from newUser, not from the QNUser.
                newUser.setAlgorithm(AlgorithmHelper.convertAlgorithm(newUser.getAthleteType(), algorithm));
                QNLogger.debug(TAG, "switchUserScaleUser--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + newUser.getAlgorithm());

                // This runs after conversion, so it replaces the converted value outright.
                if (device.isSupportEightElectrodes()) {
                    newUser.setAlgorithm(7);
                }

                // The slim path hands the callback to SlimScaleManager to report. Only the other
                // path reports here. Neither path updates lastStatus.
                if (device.isSlimScale()) {
                    SlimScaleManager.switchUser(newUser, callback);
                } else {
                    result = ScaleVAManagerService.getInstance(context).switchUser(newUser);

                    CheckStatus status;
                    if (result) {
                        status = CheckStatus.OK;
                    } else {
                        status = CheckStatus.ERROR_DEVICE_TYPE;
                    }
                    callback.onResult(status.getCode(), status.getMsg());
                }
            } else {
                lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogger.error(TAG, "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            }
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * A null callback or config returns with no callback at all. Only the not-initialised result
     * is stored in lastStatus. The device must be a slim scale.
     */
    public void updateSlimDeviceConfig(QNSlimDeviceConfig slimConfig, QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "updateSlimDeviceConfig--callback==null");
            return;
        }
        if (slimConfig == null) {
            QNLogger.error(TAG, "updateSlimDeviceConfig--config==null");
            return;
        }
        if (!initialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "updateSlimDeviceConfig--还未初始化就调用了此方法");
            return;
        }
        if (device == null || !device.isSlimScale()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "updateSlimDeviceConfig--设备不支持该功能：" + status.getMsg());
            return;
        }
        // Weekdays and hour/minute are validated only for the SetDays operation. Other operations
        // pass the config through unchecked.
        if (slimConfig.getAlarmOperation() == QNSlimAlarmOperation.QNSlimAlarmOperationSetDays) {
            List<QNSlimAlarmWeekDays> alarmWeekDays = slimConfig.getAlarmWeekDays();
            if (alarmWeekDays == null || alarmWeekDays.isEmpty()) {
                QNLogger.error(TAG, "updateSlimDeviceConfig-AlarmWeekDays null or empty");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (!slimConfig.checkHourAndMinute()) {
                QNLogger.error(TAG, "updateSlimDeviceConfig-Hour or Minute wrong");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
        }
        SlimScaleManager.updateDeviceConfig(slimConfig, callback);

    }

    public void updateUserCurveData(int userIndex, QNSlimUserCurveData curveData, QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "updateUserCurveData--callback==null");
            return;
        }
        if (curveData == null) {
            QNLogger.error(TAG, "updateUserCurveData--curveData==null");
            return;
        }
        if (!initialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "updateUserCurveData--还未初始化就调用了此方法");
            return;
        }
        if (device == null || !device.isSlimScale()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "updateUserCurveData--设备不支持该功能：" + status.getMsg());
            return;
        }

        // Indices 0 through 8 inclusive pass, and any other value is rejected.
        if (userIndex < 0 || userIndex > 8) {
            QNLogger.error(TAG, "updateUserCurveData-userindex not in 1 to 8");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        SlimScaleManager.updateUserCurveData(userIndex, curveData, callback);

    }

    /**
     * Needs both a user and a device. Otherwise the result is ERROR_DEVICE_TYPE. The scale family
     * is tested in this order, slim first, and a family not listed gives ERROR_DEVICE_TYPE.
     */
    public void updateUserScaleIdentifyWeight(double weight, QNResultCallback callback) {
        boolean result;
        CheckStatus status;

        if (user != null && device != null) {
            if (device.isSlimScale()) {
                result = SlimScaleManager.identifyWeight(weight, callback);
            } else if (device.isVaScale()) {
                result = ScaleVAManagerService.getInstance(context).identifyWeight(weight);
            } else if (device.isOldWspScale()) {
                result = ScaleWspBleService.identifyWeight(context, weight);
            } else if (device.isNewWspScale()) {
                result = ScaleNewWspService.identifyWeight(context, weight);
            } else {
                result = false;
            }
            if (result) {
                status = CheckStatus.OK;
            } else {
                status = CheckStatus.ERROR_DEVICE_TYPE;
            }
        } else {
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }
        callback.onResult(status.getCode(), status.getMsg());
    }


    public void updateUserSlimConfig(int userIndex, QNSlimUserSlimConfig userSlimConfig, QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "updateUserSlimConfig--callback==null");
            return;
        }
        if (userSlimConfig == null) {
            QNLogger.error(TAG, "updateUserSlimConfig--config==null");
            return;
        }
        if (!initialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "updateUserSlimConfig--还未初始化就调用了此方法");
            return;
        }
        if (device == null || !device.isSlimScale()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "updateUserSlimConfig--设备不支持该功能：" + status.getMsg());
            return;
        }
        // Indices 0 through 8 inclusive pass, and any other value is rejected.
        if (userIndex < 0 || userIndex > 8) {
            QNLogger.error(TAG, "updateUserSlimConfig-userindex not in 1 to 8");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }

        SlimScaleManager.updateUserSlimConfig(userIndex, userSlimConfig, callback);
    }

    /**
     * Keeps the context only weakly, so pending messages do not keep it alive.
     */
    private static class ContextHandler extends Handler {

        private final WeakReference<Context> contextRef;

        public ContextHandler(Context activity) {
            super();
            contextRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
        }
    }

    private static class InstanceHolder {

        private static QNBleApi instance;

        /**
         * Only the first context creates the instance. Later calls ignore their context.
         */
        private static void createInstance(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }

    private QNResultCallback initCallback;

    /**
     * Runs initFromFile off the main thread with the pending initCallback. Only path[0] is used.
     */
    private static class InitFileTask extends BaseAsyncTask<String, Integer, Void, QNBleApi> {
        public InitFileTask(QNBleApi activity) {
            super(activity);
        }

        @Override
        protected void onPreExecute(QNBleApi activity) {

        }

        @Override
        protected Void doInBackground(QNBleApi activity, String... path) {
            String filePath = path[0];
            // With an empty path or no pending callback nothing is loaded and no callback fires.
            if (TextUtils.isEmpty(filePath) || activity.initCallback == null) {
                QNLogger.error("QNAsyncTask", "doInBackground中数据异常:" + filePath);
                return null;
            }

            activity.initFromFile(path[0], false, activity.initCallback);
            return null;
        }

        @Override
        protected void onPostExecute(QNBleApi activity, Void result) {
            // Clears the pending callback once the task ends, so a later task cannot reuse it.
            activity.initCallback = null;
        }
    }
}
