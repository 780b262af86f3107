package com.qn.device.out;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.heightscale.model.HeightDeviceInfo;
import com.dravanex.heightscale.model.HeightScaleWiFIInfo;
import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNExternalLogManager;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.qn.device.config.QNConfigManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import helper.SdkLogger;
import receiver.BleStateReceiver;
import receiver.DiscoveryReceiver;

/**
 * 蓝牙对外API
 */
public class QNBleApi implements QNUnit {

    /**
     * 上下文
     */
    private final Context context;
    private final ContextHandler handler;
    /**
     * 当前用户
     */
    private QNUser user;
    /**
     * 当前蓝牙设备
     */
    private QNBleDevice device;
    /**
     * 扫描结果监听器
     */
    private QNBleDeviceDiscoveryListener discoveryListener;
    /**
     * 扫描结果广播接收器
     */
    private DiscoveryReceiver discoveryReceiver;
    /**
     * 蓝牙状态广播接收器
     */
    private BleStateReceiver bleStateReceiver;
    /**
     * 蓝牙数据广播接收器
     */
    private ScaleEventReceiver scaleEventReceiver;
    /**
     * 秤事件广播接收器
     */
    private ScaleAlertReceiver alertReceiver;
    /**
     * 厨房秤数据广播接收器
     */
    private KitchenEventReceiver deviceSession;
    /**
     * OTA 广播接收器
     */
    private OtaEventReceiver otaEventReceiver;
    /**
     * 由 setNotificationInfo() 设置
     */
    private String accessKey = "";
    /**
     * 由 setNotificationInfo() 设置
     */
    private String dataKey = "";
    /**
     * Static, so one init flag is shared by every QNBleApi instance. The methods below that check
     * it refuse to work until it is true.
     */
    static boolean sdkInitialized = false;
    /**
     * Static status of the last checked call. It starts as ERROR_NOT_INIT_SDK, so a status read
     * before any call reports the missing init.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    /**
     * 设置蓝牙状态监听器
     * <p>
     * 示例：
     * <pre>
     * qNBleApi.setBleStateListener(new QNBleStateListener() {
     *      &#064;Override
     *      public void onBleSystemState(QNBLEState state) {
     *          Log.d("QNBleStateListener", "setBleStateListener:   " + state.toString());
     *       }
     *  });
     *  </pre>
     *
     * @param listener QNBleStateListener，传入 null 为注销监听器。
     */
    public void setBleStateListener(QNBleStateListener listener) {
        // Both checks run before the null branch. On a phone without BLE or without permission,
        // even a null listener returns here and the receiver stays as it is.
        if (!BleUtils.isSupportBLE(context)) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setBleStateListener--手机设备不支持蓝牙BLE");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unsupported);
            }

            return;
        }

        if (!BleUtils.hasBlePermission(context)) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setBleStateListener--手机未打开蓝牙权限");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unauthiorized);
            }

            return;
        }

        if (listener == null) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setBleStateListener--listener==null");
            if (bleStateReceiver != null) {
                // This receiver is unregistered through the Context itself, not through
                // LocalBroadcastManager like the others. The two keep separate registrations, so
                // this call must match how the receiver was registered.
                context.unregisterReceiver(bleStateReceiver);
                bleStateReceiver = null;
            }
        } else {
            // A non-null listener is swapped onto the existing receiver; no new registration is
            // made.
            bleStateReceiver.setListener(listener);
        }
    }


    /**
     * 设置数据监听器
     *
     * @param listener 监听器，传入null为注销监听器。
     */
    public void setDataListener(QNScaleDataListener listener) {
        if (!BleUtils.isSupportBLE(context)) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }

        // Old receivers are dropped first, so repeated calls never leave two receivers delivering
        // the same data. A null listener therefore only unregisters.
        if (scaleEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(scaleEventReceiver);
            scaleEventReceiver = null;
        }

        if (alertReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(alertReceiver);
            alertReceiver = null;
        }

        if (listener == null) {
            SdkLogger.info("QNBleApi-qnsdkX-2.29.1", "setDataListener--listener==null");
            return;
        }
        SdkLogger.info("QNBleApi-qnsdkX-2.29.1", "setDataListener--设置蓝牙数据监听");
        // The receivers take the device and user held now. After either changes, call this again
        // to rebuild them with the current values.
        scaleEventReceiver = new ScaleEventReceiver(context, device, user, listener);
        scaleEventReceiver.registerReceiver2(context);

        SdkLogger.info("QNBleApi-qnsdkX-2.29.1", "setDataListener--设置秤事件监听");
        alertReceiver = new ScaleAlertReceiver(device, user, listener);
        alertReceiver.register(context);
    }


    /**
     * 设置测脂开关的方法，
     *
     * @param fatMeasurement  true为开 false为关
     * @param waterBackLight  第二个开关，仅 VA 秤和旧版 WSP 秤使用
     * @param resultCallback  结果回调
     */
    public void setFatMeasurementSwitch(boolean fatMeasurement, boolean waterBackLight, QNResultCallback resultCallback) {
        CheckStatus status;

        // Both a user and a device must be set; otherwise the result is ERROR_DEVICE_TYPE.
        if (null != user && null != device) {
            boolean success = false;

            // Only one branch runs per device: VA, old WSP, or normal or pregnant scale. A new WSP
            // scale, or any other type, leaves success false and is reported as ERROR_DEVICE_TYPE.
            if (device.isVaScale()) {
                success = ScaleVAManagerService.getInstance(context).setFatMeasurementSwitch(fatMeasurement, waterBackLight);
            } else {
                if (device.isOldWspScale()) {
                    success = ScaleWspBleService.setFatMeasurementSwitch(context, fatMeasurement, waterBackLight);
                } else if (device.isNewWspScale()) {
                    // 新版 WSP 秤不处理
                } else {
                    if (device.isNormalPregnantScale()) {
                        // This path takes only the fat flag; waterBackLight is not used.
                        success = ScaleBleService.setMeasureFatMode(context, fatMeasurement);
                    }
                }
            }

            status = success ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
        } else {
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }

        // The callback is invoked synchronously on every path.
        resultCallback.onResult(status.getCode(), status.getMsg());
    }


    /**
     * 设置身高体重一体机配置的方法
     *
     * @param binFunction    配置
     * @param resultCallback 结果回调
     */
    public void setHeightScaleConfig(QNHeightDeviceFunction binFunction, QNResultCallback resultCallback) {
        // Without a callback nothing can be reported, so the call returns silently and sends
        // nothing.
        if (resultCallback == null) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setHeightScaleConfig--callback==null");
            return;
        }

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setHeightScaleConfig--还未初始化就调用了此方法");
            return;
        }

        if (binFunction == null) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setHeightScaleConfig--function==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());

            return;
        }

        // Only devices of type 160 pass, which the log below calls the height-weight scale. All
        // others get ERROR_DEVICE_TYPE.
        boolean isHeightScale = device != null && device.getDeviceType() == 160;
        if (!isHeightScale) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            resultCallback.onResult(status.getCode(), status.getMsg());

            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setHeightScaleConfig--设备异常，该方法只支持身高体重一体机：" + status.getMsg());

            return;
        }

        SdkLogger.debug("QNBleApi-qnsdkX-2.29.1", "setHeightScaleConfig--function:" + binFunction.toString());

        // 组装配置对象
        HeightDeviceInfo info = new HeightDeviceInfo();
        // Languages 1 to 3 pass through unchanged. Any other value becomes -1, which the branch
        // marks as no change.
        if (binFunction.getLanguage() == 1) {
            info.setLanguage(1);
        } else if (binFunction.getLanguage() == 2) {
            info.setLanguage(2);
        } else if (binFunction.getLanguage() == 3) {
            info.setLanguage(3);
        } else {
            // 不修改
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setHeightScaleConfig--Language NO_CHANGE");
            info.setLanguage(-1);
        }

        // Each weight unit index maps to a single bit, 1 shifted left by the index: 0 gives 1, 2
        // gives 4, 4 gives 16. Values outside 0 to 4 take the else branch.
        if (binFunction.getWeightUnit() == 0) {
            info.setWeightUnit(1);
        } else if (binFunction.getWeightUnit() == 1) {
            info.setWeightUnit(2);
        } else if (binFunction.getWeightUnit() == 2) {
            info.setWeightUnit(4);
        } else if (binFunction.getWeightUnit() == 3) {
            info.setWeightUnit(8);
        } else if (binFunction.getWeightUnit() == 4) {
            info.setWeightUnit(16);
        } else {
            // 不修改
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setHeightScaleConfig--WeightUnit NO_CHANGE");
            info.setLanguage(-1);
        }

        // Height unit 0 maps to 1 and 1 maps to 2. Any other value takes the else branch.
        if (binFunction.getHeightUnit() == 0) {
            info.setHeightUnit(1);
        } else if (binFunction.getHeightUnit() == 1) {
            info.setHeightUnit(2);
        } else {
            // 不修改
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setHeightScaleConfig--getHeightUnit NO_CHANGE");
            info.setLanguage(-1);
        }

        // Volume is passed through without a range check.
        info.setVolumeSet(binFunction.getVolume());

        HeightScaleBleService.setHeightScaleConfig(context, info);

        // OK is reported once the config has been handed to the service; no answer from the device
        // is awaited.
        CheckStatus status = CheckStatus.OK;
        resultCallback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 设置是否忽略蓝牙扫描广播数据
     *
     * @param ignore 是否忽略广播数据
     */
    public void setIgnoreAdvertise(boolean ignore) {
        // The flag is handed to BleUtils rather than kept in this object.
        BleUtils.setIgnoreAdvertise(ignore);
    }

    /**
     * 设置厨房秤数据监听器
     *
     * @param kitchenDataListener QNBleKitchenDataListener 监听器，传入 null 为注销监听器。
     */
    public void setKitchenDataListener(QNBleKitchenDataListener kitchenDataListener) {
        if (!BleUtils.isSupportBLE(context)) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setKitchenDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (kitchenDataListener == null) {
            SdkLogger.info("QNBleApi-qnsdkX-2.29.1", "setKitchenDataListener--listener==null");
            if (deviceSession != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceSession);
                deviceSession = null;
            }
            return;
        }
        SdkLogger.info("QNBleApi-qnsdkX-2.29.1", "setKitchenDataListener--设置蓝牙数据监听");
        deviceSession = new KitchenEventReceiver(kitchenDataListener);
        IntentFilter mIntentFilter = new IntentFilter("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
        mIntentFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        mIntentFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(context).registerReceiver(deviceSession, mIntentFilter);
    }

    /**
     * 设置日志监听器
     *
     * @param logListener QNLogListener
     */
    public void setLogListener(QNLogListener logListener) {
        // SDK 日志
        QNExternalLogManager.getInstance().setQnExternalLogListener(log -> {
            // The null check lives inside the forwarder, so passing null still installs it and
            // every log is then dropped.
            if (logListener != null) {
                logListener.onLog(log);
            }
        });

        // 底层库日志
        BleOperator.setLibLogListener(log -> {
            if (logListener != null) {
                logListener.onLog(log);
            }
        });
    }

    /**
     * 设置通知信息
     *
     * @param access_key access_key
     * @param data_key   data_key
     * @param callback   QNResultCallback
     */
    public void setNotificationInfo(String access_key, String data_key,
                                    QNResultCallback callback) {

        if (callback == null) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setNotificationInfo--callback==null");
            return;
        }

        // Before init this reports whatever status was last stored. That is ERROR_NOT_INIT_SDK
        // unless another call has changed it, and the keys are left as they were.
        if (!sdkInitialized) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setNotificationInfo--" + lastStatus.getMsg());
            return;
        }

        // Keys are stored as given, without null or empty checks.
        accessKey = access_key;
        dataKey = data_key;

        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * 设置OTA升级监听器
     *
     * @param otaListener QNBleOTAListener，传入 null 为注销监听器。
     */
    public void setQNBleOTAListener(QNBleOTAListener otaListener) {
        if (!BleUtils.isSupportBLE(context)) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "setQNBleOTAListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (otaListener == null) {
            SdkLogger.info("QNBleApi-qnsdkX-2.29.1", "setQNBleOTAListener--listener==null");
            if (null != otaEventReceiver) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(otaEventReceiver);
                otaEventReceiver = null;
            }
            return;
        }
        SdkLogger.info("QNBleApi-qnsdkX-2.29.1", "setQNBleOTAListener--设置蓝牙数据监听");
        otaEventReceiver = new OtaEventReceiver(otaListener);
        IntentFilter mIntentFilter = new IntentFilter("action_ota_start");
        mIntentFilter.addAction("action_ota_upgrading");
        mIntentFilter.addAction("action_ota_completed");
        mIntentFilter.addAction("action_ota_failed");
        mIntentFilter.addAction("action_ota_progress");
        mIntentFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(context).registerReceiver(otaEventReceiver, mIntentFilter);
    }

    /**
     * 开始扫描蓝牙设备
     *
     * @param callback 结果回调
     */
    public void startBleDeviceDiscovery(QNResultCallback callback) {
        if (callback == null) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "startBleDeviceDiscovery--callback为null");
            return;
        }

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "startBleDeviceDiscovery" + "还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // Discovery needs the listener and its receiver set beforehand. This check comes before
        // checkBle, so a missing listener is reported even when Bluetooth is off.
        if (discoveryListener == null || discoveryReceiver == null) {
            lastStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "startBleDeviceDiscovery--但是没有设置扫描监听");
            return;
        }

        if (!checkBle(callback)) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
            return;
        }

        // 是否不检测GPS
        boolean notCheckGPS = false;

        QNConfig qnConfig = QNConfigManager.getInstance().getQNConfig();
        if (null != qnConfig) {
            notCheckGPS = qnConfig.isNotCheckGPS();

            // 增强蓝牙广播
            if (qnConfig.isEnhanceBleBroadcast()) {
                // Broadcast enhancement runs before the scan starts, and only when a config exists
                // and asks for it.
                advertiseBroadcast(qnConfig);
            }
        }

        // Android 12 模式下不检测 GPS
        if (BleUtils.isRunOnAndroid12Mode(context)) {
            // In Android 12 mode this overrides the config, so GPS is never checked there whatever
            // isNotCheckGPS says.
            notCheckGPS = true;
        }

        BleScanService.startScan(context, "qn-sdk-scan", notCheckGPS);

        SdkLogger.info("QNBleApi-qnsdkX-2.29.1", "startBleDeviceDiscovery--开始蓝牙扫描");
        // OK means the scan request was sent; scan results arrive later, not through this
        // callback.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * 发送配网指令（仅身高体重一体机支持）
     *
     * @param wifiConfig     配网信息
     * @param resultCallback 结果回调
     */
    public void startPairHeightScaleWifi(QNWiFiConfig wifiConfig, QNResultCallback resultCallback) {
        CheckStatus status;

        if (resultCallback == null) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "startPairHeightScaleWifi--callback==null");
            return;
        }

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "startPairHeightScaleWifi--还未初始化就调用了此方法");
            return;
        }


        // Checks run in a fixed order: init, device type, Wi-Fi support, then config fields. Each
        // failure reports one status and stops.
        if (device == null || device.getDeviceType() != 160) {
            status = CheckStatus.ERROR_DEVICE_TYPE;
            resultCallback.onResult(status.getCode(), status.getMsg());

            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "startPairHeightScaleWifi--设备异常，该方法只支持身高体重一体机：" + status.getMsg());
            return;
        }

        if (!device.isSupportWifi()) {
            status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            resultCallback.onResult(status.getCode(), status.getMsg());

            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "startPairHeightScaleWifi--设备不支持wifi功能：" + status.getMsg());
            return;
        }

        if (wifiConfig == null) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "startPairHeightScaleWifi-wifi wifiConfig为null");

            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }


        // SSID, server URL, OTA URL and encryption key must be non-empty; the password is passed
        // on without a check.
        if (TextUtils.isEmpty(wifiConfig.getSsid())) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "startPairHeightScaleWifi-wifi 配置名称为空");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (TextUtils.isEmpty(wifiConfig.getServeUrl())) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "startPairHeightScaleWifi-dataUrl 为空");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (TextUtils.isEmpty(wifiConfig.getFotaUrl())) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "startPairHeightScaleWifi-otaUrl 为空");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (TextUtils.isEmpty(wifiConfig.getEncryptionKey())) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "startPairHeightScaleWifi-encryption 为空");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }


        HeightScaleWiFIInfo wiFIInfo = new HeightScaleWiFIInfo();
        wiFIInfo.setWifiName(wifiConfig.getSsid());
        wiFIInfo.setWifiPassword(wifiConfig.getPwd());
        wiFIInfo.setServerUrl(wifiConfig.getServeUrl());
        wiFIInfo.setFotaUrl(wifiConfig.getFotaUrl());
        wiFIInfo.setEncryptionKey(wifiConfig.getEncryptionKey());

        // 设置配网信息
        HeightScaleBleService.startPairHeightScaleWifi(context, wiFIInfo, isSucceed -> {
            // This result comes later from the service, unlike the synchronous failures above. Any
            // failure is reported as ERROR_DEVICE_NOSUPPORT_FUNCTION.
            CheckStatus mStatus = isSucceed ? CheckStatus.OK
                    : CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            resultCallback.onResult(mStatus.getCode(), mStatus.getMsg());
        });
    }

}
