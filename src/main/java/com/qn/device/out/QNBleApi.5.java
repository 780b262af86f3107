package com.qn.device.out;
import android.content.Context;
import android.text.TextUtils;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.heightscale.model.HeightScaleWiFIInfo;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.tape.ble.TapeBleService;
import com.dravanex.tape.model.TapeUser;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNResultCallback;
import java.util.Date;

import util.AlgorithmHelper;
import qn.scale.helper.DeviceConfig;
import util.QNLogger;

/**
 * 蓝牙操作管理Api
 */
public class QNBleApi implements QNUnit {

    private final Context context;
    private final BleHandler handler;
    private QNBleDevice device;
    private QNBleRulerDevice rulerDevice;
    private QNUser currentUser;

    /**
     * Static, so the last reported status is shared by every instance. It starts as
     * not-initialized until an init succeeds.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    static boolean sdkInitialized = false;

    private ScaleEventReceiver scaleEventReceiver;
    private DeviceListeners.DeviceEventReceiver bleDeviceReceiver;
    private ScaleEventDispatcher scaleReceiver;
    private DeviceListeners.RulerListener rulerListener;

    /**
     * 连接设置wifi的体脂秤
     */
    public void connectDeviceSetWiFi(QNBleDevice qnBleDevice, QNUser user, QNWiFiConfig qnWspWifi,
                                     QNResultCallback callback) {
        if (qnBleDevice.getDeviceType() == 140 && qnWspWifi.checkServerVail()) {
            callback.onResult(CheckStatus.ERROR_WIFI_PARAMS.getCode(), CheckStatus.ERROR_WIFI_PARAMS.getMsg());
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + qnWspWifi.getServeUrl());
            return;
        }

        if (!qnBleDevice.isSupportWifi()) {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectDeviceSetWiFi--设备异常，非双模称：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }
        // Both the password and the SSID must pass validation.
        if (!qnWspWifi.checkPWDVail() || !qnWspWifi.checkSSIDVail()) {
            callback.onResult(CheckStatus.ERROR_WIFI_PARAMS.getCode(), CheckStatus.ERROR_WIFI_PARAMS.getMsg());
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectDeviceSetWiFi--参数错误：" + CheckStatus.ERROR_WIFI_PARAMS.getMsg());
            return;
        }
        // The Wi-Fi config is handed to the receiver before the connection is started.
        bleDeviceReceiver.setWiFiConfig(qnWspWifi);
        connectDevice(qnBleDevice, user, callback);
    }


    /**
     * 连接身高体重的体脂称
     */
    public void connectHeightScaleDevice(QNBleDevice qnBleDevice, QNHeightDeviceConfig heightDeviceConfig,
                                         QNResultCallback callback) {
        // Without a callback there is no way to report, so this failure is only logged.
        if (callback == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice--还未初始化就调用了此方法");
            return;
        }
        if (heightDeviceConfig == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // 160: height and weight scale
        if (qnBleDevice == null || qnBleDevice.getDeviceType() != 160) {
            // Device-type failures report through the callback but leave lastStatus unchanged.
            CheckStatus checkStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice--设备异常，该方法只支持身高体重一体机：" + checkStatus.getMsg());
            return;
        }
        if (scaleEventReceiver == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleReceiver == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // checkBle receives the callback, so on false this method returns without reporting again.
        if (!checkBle(callback)) return;

        BleUser bleUser;
        QNUser user = heightDeviceConfig.getUser();
        // With no user, a visitor is sent with index and key -1, birthday set to now and no
        // user-info sync.
        if (user == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(true);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            user = new QNUser();
            user.setBleUser(bleUser);
            QNLogger.info("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice--未设置用户信息");
        } else {
            bleUser = user.buildBleUser(user, qnBleDevice.isUserScale());
        }

        // The device, the user and the receivers are bound here, before the algorithm and Wi-Fi
        // checks. If a later check fails, they stay bound to this device.
        device = qnBleDevice;
        currentUser = user;

        if (bleDeviceReceiver != null) {
            bleDeviceReceiver.setDevice(qnBleDevice);
        }

        if (scaleEventReceiver != null) {
            scaleEventReceiver.addDevice(qnBleDevice);
            scaleEventReceiver.setUser(user);
        }

        if (scaleReceiver != null) {
            scaleReceiver.setDevice(qnBleDevice);
            scaleReceiver.setUser(user);
        }

        BleScale bleScale = new BleScale();
        // The algorithm is picked in four steps, and each later step overrides the earlier ones.
        // First comes the value matched from shape and goal. A match of 0 or 10 is replaced by the
        // device's calculate method. A valid selfhood then replaces that result, and a device
        // calculate method of 1 always forces 1. For example, a match of 10 with device method 3
        // and no valid selfhood gives 3.
        int algorithm = AlgorithmHelper.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = qnBleDevice.getCalculateMethod();
        }
        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }
        if (qnBleDevice.getCalculateMethod() == 1) {
            algorithm = 1;
        }
        QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "传入的用户信息 " + user);
        QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "fmf: " + DeviceConfig.fmf);
        bleScale.setAlgorithm(algorithm);
        bleScale.setMac(qnBleDevice.getMac());
        bleScale.setModelId(qnBleDevice.getModeId());
        bleScale.setScaleCategory(qnBleDevice.getDecoderDeviceType());
        bleScale.setUseResistanceEncrypt(qnBleDevice.isSupportEncryptRes());

        // SSID, server URL, FOTA URL and encryption key must all be non-empty, but the password is
        // not checked. These failures report ERROR_ILLEGAL_ARGUMENT without updating lastStatus.
        QNWiFiConfig wiFiConfig = heightDeviceConfig.getWiFiConfig();
        if (wiFiConfig != null) {
            if (TextUtils.isEmpty(wiFiConfig.getSsid())) {
                QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice-wifi 配置名称为null");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(wiFiConfig.getServeUrl())) {
                QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice-dataUrl 为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(wiFiConfig.getFotaUrl())) {
                QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice-otaUrl 为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(wiFiConfig.getEncryptionKey())) {
                QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice-encryption 为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            HeightScaleWiFIInfo heightScaleWiFIInfo = new HeightScaleWiFIInfo();
            heightScaleWiFIInfo.setEncryptionKey(wiFiConfig.getEncryptionKey());
            heightScaleWiFIInfo.setFotaUrl(wiFiConfig.getFotaUrl());
            heightScaleWiFIInfo.setServerUrl(wiFiConfig.getServeUrl());
            heightScaleWiFIInfo.setWifiPassword(wiFiConfig.getPwd());
            heightScaleWiFIInfo.setWifiName(wiFiConfig.getSsid());
            QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice-设置的WiFi信息为：" + heightScaleWiFIInfo);
            bleScale.setHeightScaleWiFIInfo(heightScaleWiFIInfo);
        } else {
            bleScale.setWspWiFIInfo(null);
            QNLogger.info("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice-配网信息为空");
        }
        // This is a shared config from the singleton. It is changed and written back, so later
        // connections see these settings too.
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();

        // map the SDK's unit and voice values to the scale's config values
        if (heightDeviceConfig.getWeightUnit() == 0) {
            scaleConfig.setScaleUnit(1);
        } else if (heightDeviceConfig.getWeightUnit() == 1) {
            scaleConfig.setScaleUnit(2);
        } else if (heightDeviceConfig.getWeightUnit() == 2) {
            scaleConfig.setScaleUnit(4);
        } else if (heightDeviceConfig.getWeightUnit() == 3) {
            scaleConfig.setScaleUnit(8);
        }
        if (heightDeviceConfig.getHeightUnit() == 0) {
            scaleConfig.setHeightUnit(1);
        } else if (heightDeviceConfig.getHeightUnit() == 1) {
            scaleConfig.setHeightUnit(2);
        }
        if (heightDeviceConfig.getVoiceLanguage() == 1) {
            scaleConfig.setVoiceSet(1);
        } else if (heightDeviceConfig.getVoiceLanguage() == 2) {
            scaleConfig.setVoiceSet(2);
        } else if (heightDeviceConfig.getVoiceLanguage() == 3) {
            scaleConfig.setVoiceSet(3);
        }
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        if (qnBleDevice.getDeviceType() == 160) {
            // OK only means the connection service was started, not that the scale is connected.
            HeightScaleBleService.start(context, bleScale, bleUser);
            QNLogger.info("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice--开启身高一体机连接服务");
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectHeightScaleDevice--连接不支持的设备!");
            CheckStatus checkStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        }
    }

    /**
     * 连接卷尺
     *
     * @param qnBleRulerDevice 卷尺的基本信息
     * @param result           返回开启蓝牙的结果
     */
    public void connectRulerDevice(QNBleRulerDevice qnBleRulerDevice, QNResultCallback result) {
        // The ruler only needs its listener. No SDK-init or Bluetooth check is made before
        // starting.
        if (rulerListener == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectRulerDevice--BleRulerListener==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            result.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        this.rulerDevice = qnBleRulerDevice;
        rulerListener.setDevice(qnBleRulerDevice);
        TapeUser tapeUser = new TapeUser();
        // The tape user carries no user id, only the device's MAC, model and Bluetooth name.
        tapeUser.setUserId("");
        tapeUser.setMac(qnBleRulerDevice.getMac());
        tapeUser.setInternalModel(qnBleRulerDevice.getModeId());
        tapeUser.setBluetoothName(qnBleRulerDevice.getBluetoothName());
        TapeBleService.start(context, tapeUser);
        // OK here means the tape service was started, as for the scale.
        lastStatus = CheckStatus.OK;
        result.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogger.info("QNBleApi-qnsdkX-2.29.1", "connectRulerDevice--蓝牙连接服务开启成功,开始连接");
    }

}
