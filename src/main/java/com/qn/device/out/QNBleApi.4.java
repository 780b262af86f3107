package com.qn.device.out;
import android.content.Context;
import android.text.TextUtils;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.qn.device.config.QNConfigManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNResultCallback;
import java.util.Calendar;

import receiver.DeviceEventReceiver;
import unit.UnitConverter;
import helper.AlgorithmUtils;
import qn.scale.helper.DeviceConfig;
import helper.LogUtil;

/**
 * Holds the one device, user and receiver set that the connect calls work on. lastStatus is
 * static, so it records the most recent check result from any instance.
 */
public class QNBleApi implements QNUnit {
    private static final String TAG = "QNBleApi-qnsdkX-2.29.1";
    private final Context context;
    private QNBleDevice device;
    private BleScale currentScale;
    private BleUser bleUser;
    private QNUser currentUser;
    private final ContextHandler handler;
    private ScaleReceiver scaleReceiver;
    private ScaleEventReceiver scaleEventReceiver;
    private KitchenEventReceiver deviceSession;
    private QNBleKitchenDevice kitchenDevice;
    static boolean sdkInitialized = false;
    private DeviceEventReceiver bleDeviceReceiver;
    /**
     * Stays ERROR_NOT_INIT_SDK until a call passes its checks or fails with another status.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;


    /**
     * 清除智能身高仪wifi配置信息
     */
    public void clearHeightScaleWifiConfig(QNResultCallback callback) {
        // With no callback there is nowhere to report to, so the call only logs and returns.
        if (callback == null) {
            LogUtil.error(TAG, "startPairHeightScaleWifi--callback==null");
            return;
        }
        if (!sdkInitialized) {//未初始化
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtil.error(TAG, "startPairHeightScaleWifi--" + "还未初始化就调用了此方法");
            return;
        }

        // Reads the device stored by the last connectDevice call that got past validation, not a
        // device passed in. The checks for type 160 and wifi support report through a local
        // status, so lastStatus keeps its earlier value.
        if (device.getDeviceType() != 160) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            LogUtil.error(TAG, "startPairHeightScaleWifi--" + "设备异常，该方法只支持身高体重一体机：" + status.getMsg());
            return;
        }

        if (!device.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult(status.getCode(), status.getMsg());
            LogUtil.error(TAG, "startPairHeightScaleWifi--" + "设备不支持wifi功能：" + status.getMsg());
            return;
        }

        HeightScaleBleService.clearHeightScaleWifiConfig(context,(isSuccess)->{
            // Every failure from the service is reported as ERROR_DEVICE_NOSUPPORT_FUNCTION,
            // whatever the cause.
            callback.onResult((isSuccess ? CheckStatus.OK: CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION).getCode()
                    ,(isSuccess ? CheckStatus.OK: CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION).getMsg());
        });
    }

    /**
     * 开启厨房秤蓝牙扫描连接
     */
    public void connectBleKitchenDevice(QNBleKitchenDevice device, final QNResultCallback callback) {
        if (callback == null) {
            LogUtil.error(TAG, "connectBleKitchenDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {//未初始化
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            LogUtil.error(TAG, "connectBleKitchenDevice");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtil.error(TAG, "connectBleKitchenDevice--" + lastStatus.getMsg());
            return;
        }

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            LogUtil.error(TAG, "connectBleKitchenDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // A kitchen event receiver must be registered before connecting, or the connection would
        // have no session to deliver data to.
        if (deviceSession == null) {
            LogUtil.error(TAG, "connectBleKitchenDevice--" + "mKitchenEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // checkBle is given the callback, so on false this method returns without reporting a
        // second time.
        if (!checkBle(callback)) {
            return;
        }
        // Stored only after every check passes, so a rejected call leaves the previous kitchen
        // device in place.
        this.kitchenDevice = device;

        deviceSession.setDevice(device);

        BleScale scale = new BleScale();
        scale.setMac(device.getMac());
        // The kitchen path sends only the mac and the fixed category 101.
        scale.setScaleCategory(101);
        ScaleFoodietManager.getInstance(context).startConnect(scale);
        // OK means the connect was started, not that the scale is connected yet.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtil.info(TAG, "connectBleKitchenDevice--" + "蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 连接秤
     *
     * @param user 可以为null,此时构建默认用户
     */
    public void connectDevice(QNBleDevice device, QNUser user, final QNResultCallback callback) {
        if (callback == null) {
            LogUtil.info(TAG, "connectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {//未初始化
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            LogUtil.error(TAG, "connectDevice" + "还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtil.error(TAG, "connectDevice--" + lastStatus.getMsg());
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            LogUtil.error(TAG, "connectDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // The default user is 170 tall, male, and born 30 years before today. The goals, shape and
        // numeric fields are zero or none.
        if (user == null) {//构建默认的user
            LogUtil.error(TAG, "connectDevice--" + "qnUser==null,构建默认user");
            user = new QNUser();
            //设置日期前移30年
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -30);
            user = user.buildUser("123456789",
                    170,
                    "male",
                    calendar.getTime(),
                    0,
                    UserShape.SHAPE_NONE,
                    UserGoal.GOAL_NONE,
                    0.0,
                    0,
                    0,
                    null);
            LogUtil.error(TAG, "构建用户:" + user);
        }
        if (scaleEventReceiver == null) {
            LogUtil.error(TAG, "connectDevice--" + "mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleReceiver == null) {
            LogUtil.error(TAG, "connectDevice--" + "mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (!checkBle(callback)) {
            return;
        }

        // A null BleUser is reported as a gender error.
        BleUser bleUser = user.toBleUser(user, device.isUserScale());
        if (bleUser == null) {
            LogUtil.error("QNUser", "connectDevice--" + "qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // Assigned before algorithm matching, so device and user stay set even when matching fails
        // further down.
        this.device = device;
        this.currentUser = user;
        if (bleDeviceReceiver != null) {
            bleDeviceReceiver.setDevice(device);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.addDevice(device);
            scaleEventReceiver.setUser(user);

        }
        if (scaleReceiver != null) {
            scaleReceiver.setDevice(device);
            scaleReceiver.setUser(user);
        }

        QNConfig qnConfig = QNConfigManager.getInstance().getQNConfig();
        // With no QNConfig, unit 0 is passed to the converter.
        int unit = UnitConverter.toScaleUnit(qnConfig == null ? 0 : qnConfig.getUnit());
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        if (qnConfig != null) {
            // Height unit 0 maps to 1 and 1 maps to 2. Any other value leaves the scale config's
            // height unit unchanged.
            if (qnConfig.getHeightUnit() == 0) {
                scaleConfig.setHeightUnit(1);
            } else if (1 == qnConfig.getHeightUnit()) {
                scaleConfig.setHeightUnit(2);
            }
        }

        // Written back to the shared manager before any service starts.
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale bleDevice = new BleScale();

        int algorithmId = AlgorithmUtils.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        if (algorithmId == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtil.error(TAG, "connectDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        //算法为0或10时使用设备默认算法
        if (algorithmId == 0 || algorithmId == 10) {
            algorithmId = device.getDefaultAlgorithm();
        }

        if (user.isSelfhoodValid()) {//如果设置了有效的selfhood
            algorithmId = user.getSelfhood();
        }

        if (device.getDefaultAlgorithm() == 1) {
            algorithmId = 1;
        }

        LogUtil.debug(TAG, "传入的用户信息 " + user);
        LogUtil.debug(TAG, "fmf: " + DeviceConfig.fmf);

        LogUtil.debug(TAG, "connectDevice--使用算法:" + algorithmId);
        //算法类型设置
        bleDevice.setAlgorithm(algorithmId);
        bleDevice.setMac(device.getMac());
        bleDevice.setModelId(device.getModeId());
        LogUtil.debug(TAG, "connectDevice--秤类型:" + device.getDeviceType());
        LogUtil.debug(TAG, "connectDevice--DecoderDeviceType:" + device.getDecoderDeviceType());

        //配置秤设备类型
        if (device.getDeviceType() == 120 && !device.getOneToOne()) {//如果仅传入了秤的广播类型
            if (!device.isBroadcastWithHeight()) {
                bleDevice.setScaleCategory(120);
            } else {
                bleDevice.setScaleCategory(121);
            }
        } else {
            bleDevice.setScaleCategory(
                    device.getOneToOne() ? 124
                            : device.isSupportWifi() ? 130
                            : 100);
        }

        // Type 120 or a one-to-one device always takes the broadcast service, even if it also
        // reports wifi support.
        if (device.getDeviceType() == 120 || device.getOneToOne()) {
            QNConfig config = QNConfigManager.getInstance().getQNConfig();
            boolean notCheckGps=false;
            if(config!=null){
                notCheckGps=config.isNotCheckGPS();
                if(config.isEnhanceBleBroadcast()){
                    // Advertising happens before the broadcast service starts, and the duration is
                    // reset to 0 on the shared config afterwards.
                    advertiseBroadcast(config);
                }
                config.setDuration(0);
            }
            // In Android 12 mode the GPS check is skipped no matter what the config says.
            if(BleUtils.isRunOnAndroid12Mode(context)){
                notCheckGps=true;
            }
            ScaleBroadcastService.start(context, bleDevice, bleUser,notCheckGps);
            LogUtil.info(TAG, "connectDevice--" + "开启蓝牙广播秤连接服务");
        } else if (device.getDeviceType() == 140) {//wifi
            DeviceEventReceiver deviceEventReceiver = this.bleDeviceReceiver;
            if (deviceEventReceiver != null) {
                QNWiFiConfig oWiFiConfig = deviceEventReceiver.getWiFiConfig();
                // Wifi info is attached only when a receiver exists and holds a WiFi config. The
                // OTA url and encryption come from a newly built QNUserScaleConfig.
                if (oWiFiConfig != null) {
                    QNUserScaleConfig userScaleConfig = new QNUserScaleConfig();
                    WSPWiFIInfo wifiInfo = new WSPWiFIInfo();
                    wifiInfo.setWifiName(oWiFiConfig.getSsid());
                    wifiInfo.setWifiPassword(oWiFiConfig.getPwd());
                    wifiInfo.setServerUrl(oWiFiConfig.getServeUrl());
                    wifiInfo.setFotaUrl(userScaleConfig.getOtaUrl());
                    wifiInfo.setEncryptionKey(userScaleConfig.getEncryption());
                    bleDevice.setWspWiFIInfo(wifiInfo);
                }
            }
            bleDevice.setScaleCategory(device.getDecoderDeviceType());
            bleDevice.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
            // Eight-electrode support below replaces this athlete algorithm with 7.
            bleUser.setAlgorithm(AlgorithmUtils.getAthleteAlgorithm(bleUser.getAthleteType(), algorithmId));

            bleUser.setNeedSyncUserInfo(true);
            bleUser.setVisitorMode(true);
            bleDevice.setUseResistanceEncrypt(device.isSupportEncryptRes());
            if (device.isSupportEightElectrodes()) {
                bleDevice.setSupportWSPEight(true);
                bleUser.setAlgorithm(7);
            }
            // Only the VA branch stores currentScale and this.bleUser.
            if (device.isVaScale()) {
                bleDevice.setSupportVisitorResistanceAdjust(true);
                bleUser.setChangeScaleBodyAge(user.isAdjustBodyAge());
                bleDevice.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
                bleDevice.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
                bleDevice.setVaSupportBuzzer(device.isSupportBuzzer());
                ScaleVAManagerService.getInstance(context).startConnect(context, bleDevice, bleUser);
                currentScale = bleDevice;
                this.bleUser = bleUser;
                LogUtil.info(TAG, "connectDevice--" + "开启va蓝牙体脂秤连接服务");
            } else if (device.isOldWspScale()) {

                bleDevice.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                bleDevice.setSupportVisitorResistanceAdjust(device.isSupportResistanceAdjust());

                ScaleWspBleService.start(context, bleDevice, bleUser);
                LogUtil.info(TAG, "connectDevice--" + "开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                bleDevice.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                bleDevice.setSupportVisitorResistanceAdjust(device.isSupportResistanceAdjust());
                ScaleNewWspService.start(context, bleDevice, bleUser);
                LogUtil.info(TAG, "connectDevice--" + "开启新版wsp蓝牙体脂秤连接服务");
            } else {
                LogUtil.error(TAG, "connectDevice--连接不支持的设备!");
                // Returns without calling the callback and without changing lastStatus.
                return;
            }


        } else if (device.isLefuScale()) {//该版本已屏蔽的设备,只记录日志
            // No service is started here, yet the callback below still reports OK.
            try {
                LogUtil.error(TAG, "connectDevice--" + "开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
            } catch (Exception e) {
                LogUtil.error(TAG, "connectDevice--" + "乐福秤连接服务不存在");
            }
        } else if (device.getDeviceType() == 160) {
            bleDevice.setScaleCategory(device.getDecoderDeviceType());
            HeightScaleBleService.start(context, bleDevice, bleUser);
            LogUtil.info(TAG, "connectDevice--" + "开启身高一体机连接服务");
        } else { //其他秤 统一设置默认
            //将所有秤的类型都赋值
            bleDevice.setScaleCategory(device.getDecoderDeviceType());
            // Decoder type 127 forces algorithm 7 on both the scale and the user.
            if (device.getDecoderDeviceType() == 127) {
                bleDevice.setAlgorithm(7);
                bleUser.setAlgorithm(7);
            }
            ScaleBleService.start(context, bleDevice, bleUser);
            LogUtil.info(TAG, "connectDevice--" + "开启蓝牙体脂秤连接服务");
        }
        // OK means a connection service was started, not that a connection exists.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtil.info(TAG, "connectDevice--" + "蓝牙连接服务开启成功,开始连接");
    }

    private static class SingletonHolder {
        private static QNBleApi instance;

        /**
         * Only the first context creates the instance. Later calls with another context keep the
         * existing instance.
         */
        private static void createInstance(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }
}
