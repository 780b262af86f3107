package com.qn.device.out;

import android.content.Context;
import android.text.TextUtils;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.VaCustomConfig;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.model.WspCustomConfig;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.model.vaconfig.Buzzer;
import com.dravanex.scale.model.vaconfig.VaScaleConfig;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.qn.device.config.QNConfigManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBuzzerMode;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNResultCallback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import converter.UnitConverter;
import helper.AlgorithmHelper;
import qn.scale.helper.DeviceConfig;
import helper.QNLogger;
import receiver.DeviceEventReceiver;

public class QNBleApi implements QNUnit {
    static boolean sdkInitialized;
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    private final Context context;
    private QNBleDevice device;  //设备对象

    private WSPWiFIInfo wifiInfo;
    private QNUser currentUser; //当前后台用户对象
    private BleUser bleUser;  //来自qnsdk的用户对象

    private BleScale currentScale;  //来自qnsdk的秤对象

    private final BleHandler handler;

    private DeviceEventReceiver bleDeviceReceiver;
    private OtaEventReceiver otaEventReceiver;
    private ScaleEventReceiver scaleEventReceiver;
    private VaEventReceiver vaEventReceiver;

    /**
     * 连接用户管理秤
     */
    public void connectUserScaleDevice(QNBleDevice device, QNUserScaleConfig config, QNResultCallback callback) {
        // Without a callback there is nowhere to report a status, so the call is only logged.
        if (callback == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (config == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Only device type 140 is accepted by this method.
        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--设备异常，该方法只支持用户管理秤：" + status.getMsg());
            return;
        }

        // Registering and changing an existing user may not both be requested, except in visitor
        // mode where neither flag is read.
        if(!config.isVisitor()  &&  config.isChange()&&config.isRegist()){
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }

        // Both the scale and the va receiver are required for every device family, not only for
        // the one that is started below.
        if (scaleEventReceiver == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (vaEventReceiver == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }


        QNBleOTAConfig qnbleOTAConfig = config.getOtaConfig();
        // The OTA receiver is only required when an OTA config is passed.
        if (qnbleOTAConfig != null) {
            if (otaEventReceiver == null) { //OTA服务事件监听不能为空
                QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }
        if (!checkBle(callback)) {
            return;
        }
        QNUser user = config.getCurUser();


        BleUser bleUser = null;
        // With no current user, a visitor placeholder with index and key -1 is built so that Wi-Fi
        // setup can run. Because getCurUser() stays null, the visitor, register and index checks
        // further down are skipped for it.
        if (user == null) { //配网的情况，未传用户信息
            bleUser = new BleUser();
            bleUser.setVisitorMode(true);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            user = new QNUser();
            user.applyBleUser(bleUser);
            QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--未设置用户信息直接进行配网");

        } else {
            bleUser = user.convertToBleUser(user, device.isUserScale());
        }

        // These fields and receivers are updated before the algorithm, secret, index and Wi-Fi
        // checks below. A call rejected by those checks still leaves them pointing at this device
        // and user.
        this.device = device;
        this.currentUser = user;

        if (bleDeviceReceiver != null) {
            bleDeviceReceiver.setDevice(device);
        }

        if (scaleEventReceiver != null) {
            scaleEventReceiver.addDevice(device);
            scaleEventReceiver.setUser(user);
        }

        if (vaEventReceiver != null) {
            vaEventReceiver.addDevice(device);
            vaEventReceiver.setUser(user);
        }

        if (otaEventReceiver != null) {
            otaEventReceiver.setDevice(device);
        }
        // When no QNConfig exists, unit 0 is converted. The result is written into the shared
        // scale config before any later check can fail.
        int unit = 0;
        QNConfig qnConfig = QNConfigManager.getInstance().getQNConfig();
        if (qnConfig != null) {
            unit = qnConfig.getUnit();
        }
        unit = UnitConverter.toScaleUnit(unit);

        BleScaleConfig bleScaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        bleScaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(bleScaleConfig);


        BleScale scale = new BleScale();
        int alg = AlgorithmHelper.getAlgorithm(user.getUserShape(), user.getUserGoal());
        // -1 means the shape and goal combination has no algorithm, and the connection is refused.
        if (alg == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }

        // Order matters because each later step overrides the earlier one. If shape and goal give
        // 0 or 10, the device's method is used. A valid user selfhood then replaces that, and a
        // device method of 1 replaces everything. Example: shape/goal gives 0, device method 3,
        // selfhood 5, so the result is 5. With device method 1 the result is 1.
        if (alg == 0 || alg == 10) {  //用户未设置算法，用算法驱动
            alg = device.getCalculateMethod();
        }

        if (user.isSelfhoodValid()) {
            alg = user.getSelfhood();//优先使用用户设置的算法
        }

        if (device.getCalculateMethod() == 1) {
            alg = 1;
        }
        QNLogger.info("QNBleApi-qnsdkX-2.29.1", "传入的用户信息 " + user.toString());
        QNLogger.info("QNBleApi-qnsdkX-2.29.1", "fmf: " + DeviceConfig.fmf);
        scale.setAlgorithm(alg);

        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());
        String bname = device.getBluetoothName();
        // Only an exact, case-sensitive match of the Bluetooth name sets the flag.
        if ("QardioBase X".equals(bname)) {
            scale.setQardioScale(true);
        }
        scale.setDelayScreenOff(config.isDelayScreenOff());
        scale.setReadSN(config.isReadSN());
        scale.setSupportWSPReadSN(device.isSupportReadSN());
        if (qnbleOTAConfig != null) { //设置OTA属性
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(qnbleOTAConfig.getOTAData());
            wspOTAInfo.setOTAVer(qnbleOTAConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }
        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());

        QNLogger.info("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--秤类型:" + device.getDeviceType());
        QNLogger.info("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--DecoderDeviceType:" + device.getDecoderDeviceType());
        scale.setScaleCategory(device.getDecoderDeviceType());

        int algorithmModel = AlgorithmHelper.convertAlgorithm(bleUser.getAthleteType(), alg);
        bleUser.setAlgorithm(algorithmModel);

        QNLogger.info("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--使用算法:" + alg +
                ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());

        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            // This runs after the conversion above, so eight-electrode devices always send 7 in
            // bleUser, whatever alg was. The algorithm stored on scale keeps alg.
            bleUser.setAlgorithm(7);
        }
        /**
         * 支持秤端同步用户列表实现用户增删减
         */
        if (config.getUserlist() != null) {          //获取当前传入的用户信息

            // 初始化存储数字的List
            List<Integer> value = new ArrayList<>();
            // 遍历所有已注册的就是现有的数据，然后放入VALUE内
            List<QNUser> userlist = config.getUserlist();
            for (QNUser item : userlist) {
                value.add(item.getIndex());
                QNLogger.info("QNBleApi-qnsdkX-2.29.1", "传入当前已注册用户坑位" + item.getIndex());
            }
            //秤类型支持用户数量
            List<Integer> allDigits = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8);
            // 查找所有数字中未在VALUE内表示的数字
            List<Integer> unusedDigits = new ArrayList<>();
            for (Integer digit : allDigits) {
                if (!value.contains(digit)) {
                    unusedDigits.add(digit);
                }
            }
            List<VisitUser> Userlist = new ArrayList<>();
            for (Integer d : unusedDigits) {
                VisitUser vu = new VisitUser();
                vu.setUserIndex(d);
                Userlist.add(vu);
                QNLogger.info("QNBleApi-qnsdkX-2.29.1", "传入当前需删除的用户坑位" + d);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(Userlist);
        }

        //接收额外删除用户列表
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> Userlist = new ArrayList<>();
            for (Integer d : config.getDeleteUsers()) {
                VisitUser vu = new VisitUser();
                vu.setUserIndex(d);
                Userlist.add(vu);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(Userlist);
        }


        if (config.getCurUser() != null) { //传入当前需要配网的用户，这里需要判断用户信息是否合法
            if (config.isVisitor()) { //游客模式
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) {
                bleUser.setUserIndex(-1);
                int secret = config.getCurUser().getSecret();
                if (secret < 1 || secret > 9999) {
                    QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--传入的用户secret错误：" + secret);
                    CheckStatus status = CheckStatus.ERROR_USER_SECRET;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else {
                // An existing user must name a slot in 1 to 8, matching the slot range used for
                // the deletion list. Info sync is only requested when isChange is set.
                if (!bleUser.isVisitorMode()) {
                    int index = config.getCurUser().getIndex();
                    if (index < 1 || index > 8) {
                        QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" + index);
                        CheckStatus status = CheckStatus.ERROR_USER_INDEX;
                        callback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                    if(config.isChange()){
                        bleUser.setNeedSyncUserInfo(true);
                    }

                }
            }
        }

        // The SSID, server URL, OTA URL and encryption key are all required, and the key must be
        // exactly 16 characters. The password may be empty.
        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl())) {
                QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice-dataUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getOtaUrl())) {
                QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getEncryption())) {
                QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (config.getEncryption().length() != 16) {
                QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());
            // 日志中不输出WiFi密码和加密密钥
            QNLogger.info("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice-设置的WiFi信息为：" + config.getWifiConfig().getSsid()
                    + ", " + config.getWifiConfig().getServeUrl() + ", " + config.getOtaUrl());
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            // Without a Wi-Fi config the scale carries no Wi-Fi info, so no network setup is sent.
            scale.setWspWiFIInfo(null);
            QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice-配网信息为空");
        }
        scale.setUseResistanceEncrypt(device.isSupportEncryptRes());

        //设置蜂鸣器
        if (device.isSupportBuzzer()) {
            QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice-秤端支持蜂鸣器 " + config.getBuzzerMode());
            // DEFAULT leaves the buzzer config unset. CLOSE maps to DISABLE, OPEN maps to ENABLE,
            // and any other mode maps to NO_SET.
            if (config.getBuzzerMode() != QNBuzzerMode.DEFAULT) {
                VaScaleConfig vaScaleConfig = new VaScaleConfig();
                vaScaleConfig.setBuzzerSetting(
                        config.getBuzzerMode() == QNBuzzerMode.CLOSE ? Buzzer.DISABLE :
                        config.getBuzzerMode() == QNBuzzerMode.OPEN ? Buzzer.ENABLE
                                : Buzzer.NO_SET
                );
                bleUser.setVaScaleConfig(vaScaleConfig);
            }
        }
        //设置区域 ：亚洲 其他地区
        if (config.getQnAreaType() != QNAreaType.AreaTypeAsia.getCode()) {
            bleUser.setFatGrade(2);
        } else {
            bleUser.setFatGrade(1);
        }

        // Slim is checked before va, and old wsp before new wsp, so a device reporting more than
        // one family takes the first match.
        if (device.isSlimScale()) {
            startSlimScaleMeasure(context, device, bleUser, unit, config.getSlimDeviceConfig());
        } else if (device.isVaScale()) {
            VaCustomConfig vaConfig = new VaCustomConfig();
            vaConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            vaConfig.setEffectDurable(config.isLongTimeValid());
            vaConfig.setBabyMeasure(config.isBabyCarryingModel());
            bleUser.setVaCustomConfig(vaConfig);
            bleUser.setChangeScaleBodyAge(user.isAdjustBodyAge());
            scale.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
            scale.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
            scale.setVaSupportBuzzer(device.isSupportBuzzer());
            scale.setSupportVisitorResistanceAdjust(true);
            ScaleVAManagerService.getInstance(context).startConnect(context, scale, bleUser);
            // Only the va branch keeps the scale and the converted user in fields.
            currentScale = scale;
            this.bleUser = bleUser;
            QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else {
            WspCustomConfig wspConfig = new WspCustomConfig();
            wspConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            wspConfig.setEffectDurable(config.isLongTimeValid());
            bleUser.setWspCustomConfig(wspConfig);
            if (device.isOldWspScale()) { //老系列设备
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                scale.setSupportOverwriteResistance(device.isSupportOverwriteResistance());
                ScaleWspBleService.start(context, scale, bleUser);
                QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                scale.setSupportOverwriteResistance(device.isSupportOverwriteResistance());
                ScaleNewWspService.start(context, scale, bleUser);
                QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                QNLogger.error("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--连接不支持的设备!");
                return;
            }
        }

        // OK is reported once the service start has been requested, not when the scale is actually
        // connected.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");
    }

}
