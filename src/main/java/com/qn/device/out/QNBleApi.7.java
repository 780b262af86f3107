package com.qn.device.out;

import android.content.Context;
import android.text.TextUtils;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.qn.device.bean.HmacData;
import com.qn.device.config.QNConfigManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNResultCallback;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import receiver.DeviceEventReceiver;
import slim.SlimScaleManager;
import unit.UnitConverter;
import org.json.JSONException;

import helper.AlgorithmUtil;
import helper.CoordinateUtil;
import qn.scale.helper.DeviceConfig;
import qn.scale.helper.HmacCodec;
import helper.LogUtil;
import qn.scale.helper.ValueRounder;

/**
 * 秤的操作api
 */

public class QNBleApi implements QNUnit {

    private static final String TAG = "QNBleApi-qnsdkX-2.29.1";
    private final Context context;

    private DeviceEventReceiver bleDeviceReceiver; //设备状态变化监听事件
    private ScaleEventReceiver dataEventReceiver; //数据状态变化监听事件
    private ScaleStateReceiver scaleEventReceiver; //秤的状态监听
    private OtaEventReceiver otaEventReceiver; //OTA状态监听

    private QNBleDevice device; //待绑定的设备对象
    private QNUser currentUser; //当前使用的用户对象
    private WSPWiFIInfo wifiInfo;

    /**
     * Only the checks that assign it update this value; the device-type, secret, index and Wi-Fi
     * checks report a status without changing it.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    static boolean sdkInitialized;

    private final ContextHandler handler;

    /**
     * WSP设备连接接口(Wifi+蓝牙)
     *
     * @param device   待绑定的设备对象
     * @param config   配置对象
     * @param callback 连接结果回调
     */
    public void connectWspDevice(QNBleDevice device, QNWspConfig config, QNResultCallback callback) {
        // A null callback leaves no way to report anything, so the call only logs and returns.
        if (callback == null) {
            LogUtil.e(TAG, "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            callback.onResult(
                    (lastStatus = CheckStatus.ERROR_NOT_INIT_SDK).getCode(),
                    lastStatus.getMsg()
            );
            LogUtil.e(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            LogUtil.e(TAG, "connectWspDevice--device==null");
            callback.onResult(
                    (lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT).getCode(),
                    lastStatus.getMsg()
            );
            return;
        }
        if (config == null) {
            LogUtil.e(TAG, "QNWspConfig--config==null");
            callback.onResult(
                    (lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT).getCode(),
                    lastStatus.getMsg()
            );
            return;
        }
        // Only devices reporting type 140 are accepted here; every other type is rejected before
        // any state changes.
        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            LogUtil.e(TAG, "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + status.getMsg());
            return;
        }

        // In visitor mode, isChange and isRegist may both be true, because that path never reads
        // either flag. Otherwise they are mutually exclusive.
        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            LogUtil.e(TAG, "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (null == this.dataEventReceiver) {
            LogUtil.e(TAG, "connectWspDevice--mDataEventReceiver==null");
            callback.onResult(
                    (lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER).getCode(),
                    lastStatus.getMsg()
            );
            return;
        }
        if (null == this.scaleEventReceiver) {
            LogUtil.e(TAG, "connectWspDevice--mScaleEventReceiver==null");
            callback.onResult(
                    (lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER).getCode(),
                    lastStatus.getMsg()
            );
            return;
        }
        QNBleOTAConfig otaConfig = config.getOtaConfig();
        // The OTA listener is required only when an OTA config is supplied.
        if (null != otaConfig && null == this.otaEventReceiver) {
            LogUtil.e(TAG, "connectWspDevice--mQNBleOTAEventReceiver==null");
            callback.onResult(
                    (lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER).getCode(),
                    lastStatus.getMsg()
            );
            return;
        }

        // A false result ends the call here; checkBle is given the callback so it can report the
        // failure itself.
        if (!this.checkBle(callback)) {
            return;
        }

        QNUser qnUser = config.getCurUser();
        BleUser bleUser;
        // With no user, a placeholder with index -1 and key -1 is used. It is neither a visitor
        // nor synced, and the user-condition block further down is skipped because
        // config.getCurUser() stays null.
        if (qnUser == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);// 是否为游客模式
            bleUser.setNeedSyncUserInfo(false);// 是否需要同步用户信息
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            qnUser = new QNUser();
            qnUser.setBleUser(bleUser);
            LogUtil.w(TAG, "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = qnUser.toBleUser(qnUser, device.isUserScale());
        }
        // These flags are applied after both branches, so the placeholder user gets them too.
        bleUser.setCloseMeasureBodyFat(!qnUser.isMeasureFat());//  是否不测量体脂
        bleUser.setHideIndicator(!qnUser.isIndicateDis());// 是否隐藏指示灯
        bleUser.setHideWeight(config.isHideWeight());// 是否隐藏体重
        bleUser.setCloseHeartRate(config.isCloseHeartRate());// 是否关闭心率测试
        bleUser.setBleTransfer(config.isBleTransfer()); // 是否开启蓝牙透传

        //如果是巴星秤
        if (device.isSupportBow()) {
            String longitude = config.getLongitude();
            String latitude = config.getLatitude();
            // Coordinates are converted in place on the caller's config, and only when both are
            // present. If one is missing, the call only warns, and whatever was set is still
            // passed on to the scale.
            if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                //格式检查
                if (CoordinateUtil.isValid(longitude) && CoordinateUtil.isValid(latitude)) {
                    //转换经纬度格式
                    config.setLongitude(CoordinateUtil.convert(longitude));
                    config.setLatitude(CoordinateUtil.convert(latitude));
                } else {
                    LogUtil.e(TAG, "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                    callback.onResult(
                            (lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT).getCode(),
                            lastStatus.getMsg()
                    );
                    return;
                }
            } else {
                LogUtil.w(TAG, "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            }
        }

        // From here on, shared state is written: the bound device, the current user, the
        // receivers, the global scale unit and the delete-user list. Later validation failures
        // return without undoing any of it.
        this.device = device;
        this.currentUser = qnUser;

        if (this.bleDeviceReceiver != null) {
            this.bleDeviceReceiver.setDevice(device);
        }

        if (this.dataEventReceiver != null) {
            this.dataEventReceiver.addDevice(device);
            this.dataEventReceiver.setUser(qnUser);
        }

        if (this.scaleEventReceiver != null) {
            this.scaleEventReceiver.addDevice(device);
            this.scaleEventReceiver.setUser(qnUser);
        }

        if (this.otaEventReceiver != null) {
            this.otaEventReceiver.setDevice(device);
        }
        // 全局单位设置 下发
        QNConfig bpConfig = QNConfigManager.getInstance().getQNConfig();
        // With no global config, unit 0 is used before conversion. The converted value becomes the
        // scale unit in the shared ScaleConfigManager config.
        int bloodPressureUnit = bpConfig == null ? 0 : bpConfig.getUnit();
        bloodPressureUnit = UnitConverter.toScaleUnit(bloodPressureUnit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(bloodPressureUnit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale scale = new BleScale();
        // Order matters because each later rule overrides the earlier ones. -1 fails. 0 or 10 fall
        // back to the device's method. A valid selfhood replaces either result. A device method of
        // 1 forces 1 regardless. For example, with selfhood 5 and device method 1, the result is
        // 1.
        int algorithm = AlgorithmUtil.getAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            callback.onResult(
                    (lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE).getCode(),
                    lastStatus.getMsg()
            );
            LogUtil.e(TAG, "connectWspDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getCalculateMethod();
        }

        //外部传入了selfhood并且范围合法，则优先使用
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }

        if (device.getCalculateMethod() == 1) {
            algorithm = 1;
        }

        LogUtil.i(TAG, "selfhood:" + qnUser.getSelfhood() +
                " fmf: " + DeviceConfig.modelFlag);
        scale.setAlgorithm(algorithm); // 设置算法
        scale.setMac(device.getMac()); // 设置mac地址
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());

        // This is an exact, case-sensitive match on the Bluetooth name.
        if ("QardioBase X".equals(device.getBluetoothName())) {
            scale.setQardioScale(true);
        }

        //透传经纬度
        scale.setLongitude(config.getLongitude());
        scale.setLatitude(config.getLatitude());

        scale.setReadSN(config.isReadSN());
        scale.setDelayScreenOff(config.isDelayScreenOff());


        scale.setSupportWSPReadSN(device.isSupportReadSN());

        // ota 设置
        if (null != otaConfig) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }

        // 设置可读取设备信息
        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
        LogUtil.i(TAG, "connectWspDevice--秤类型:" + device.getDeviceType());
        LogUtil.i(TAG, "connectWspDevice--DecoderDeviceType:" + device.getDecoderDeviceType());
        scale.setScaleCategory(device.getDecoderDeviceType());

        // The WSP algorithm is derived from the athlete type and the chosen algorithm. On
        // eight-electrode devices it is then overwritten with 7, so the conversion has no effect
        // there.
        bleUser.setAlgorithm(AlgorithmUtil.convertAlgorithm(bleUser.getAthleteType(), algorithm));
        LogUtil.i(TAG, "connectWspDevice--使用算法:" + algorithm
                + ", 转化后的wsp算法：" + bleUser.getAlgorithm());
        if (device.isSupportEightElectrodes()) {//wsp八电极
            scale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }

        // The list is stored in a singleton only when non-empty, so an empty list leaves any
        // earlier delete list in place. getDeleteUsers() must not return null.
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> list = new ArrayList<>();
            for (Integer integer : config.getDeleteUsers()) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(integer);
                list.add(visitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(list);
        }

        //配置用户条件
        if (null != config.getCurUser()) {
            if (config.isVisitor()) {
                //游客
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else {
                //注册/其他
                if (config.isRegist()) {
                    //注册
                    bleUser.setUserIndex(-1);
                    // Registration always sends index -1, and the secret must be in the range 1 to
                    // 9999 inclusive.
                    if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                        LogUtil.e(TAG, "connectWspDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                        CheckStatus status = CheckStatus.ERROR_WSP_USER_SECRET;
                        callback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                } else {
                    // 更新或匹配
                    if (!bleUser.isVisitorMode()) {
                        // 普通用户模式
                        if (config.getCurUser().getIndex() < 1 ||
                                config.getCurUser().getIndex() > 8) {
                            LogUtil.e(TAG, "connectWspDevice--QNWspConfig中传入的用户index错误：" +
                                    config.getCurUser().getIndex());
                            CheckStatus status = CheckStatus.ERROR_WSP_USER_INDEX;
                            callback.onResult(status.getCode(), status.getMsg());
                            return;
                        }
                        // 是否需要同步用户信息
                        if (config.isChange()) {
                            bleUser.setNeedSyncUserInfo(true);
                        }
                    }
                }
            }
        }
        if (null != config.getWifiConfig()) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                LogUtil.e(TAG, "connectWspDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // At least one of serveUrl and dataUrl is required. When serveUrl is empty, dataUrl is
            // copied into the caller's Wi-Fi config.
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && TextUtils.isEmpty(config.getDataUrl())) {
                LogUtil.e(TAG, "connectWspDevice-dataUrl和ServeUrl 均为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && !TextUtils.isEmpty(config.getDataUrl())) {
                LogUtil.w(TAG, "connectWspDevice-将dataUrl赋值给ServeUrl");
                config.getWifiConfig().setServeUrl(config.getDataUrl());
            }

            if (TextUtils.isEmpty(config.getOtaUrl())) {
                LogUtil.e(TAG, "connectWspDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getEncryption())) {
                LogUtil.e(TAG, "connectWspDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // The key must be exactly 16 characters. For example, a 15- or 17-character string is
            // rejected.
            if (config.getEncryption().length() != 16) {
                LogUtil.e(TAG, "connectWspDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // 配网数据
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());
            // 只记录WiFi名称，不记录密码和密钥
            LogUtil.i(TAG, "connectWspDevice-设置的WiFi信息为：" + config.getWifiConfig().getSsid());


            scale.setWspWiFIInfo(wifiInfo);
        } else {
            // 设置连接wifi信息
            scale.setWspWiFIInfo(null);
            LogUtil.i(TAG, "connectWspDevice-配网信息为空");
        }

        // The service is chosen by old versus new WSP; both receive the same scale and user.
        if (device.isOldWspScale()) {
            scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
            ScaleWspBleService.start(context, scale, bleUser);
            LogUtil.w(TAG, "connectWspDevice--开启wsp蓝牙体脂秤连接服务");
        } else if (device.isNewWspScale()) {
            scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
            ScaleNewWspService.start(context, scale, bleUser);
            LogUtil.w(TAG, "connectWspDevice--开启新版wsp蓝牙体脂秤连接服务");
        } else {
            LogUtil.e(TAG, "connectWspDevice--连接不支持的设备!");
            return;
        }
        callback.onResult(
                (lastStatus = CheckStatus.OK).getCode(),
                lastStatus.getMsg()
        );
        LogUtil.w(TAG, "connectWspDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * The caller's unit is mapped to the scale's unit code before rounding.
     */
    public double convertWeight(double value, int unit) {
        return ValueRounder.roundWeight(value, UnitConverter.toScaleUnit(unit));
    }

    /**
     * 根据传入的单位，转为字符串表示
     *
     * @param value 待转换的重量
     * @param unit  选择单位的类型
     * @return 字符串
     */
    @Deprecated
    public String convertWeightWithTargetUnit(double value, int unit) {
        return ValueRounder.formatWeight(value, UnitConverter.toScaleUnit(unit));
    }

    /**
     * 此方法是将json字符串解析HmacData对象
     *
     * @param data json格式的字符串
     * @return HmacData整理后的数据对象
     */
    public HmacData data(String data) throws JSONException {
        return HmacCodec.parseHmacData(data);
    }

    /**
     * 删除蓝牙秤的指定用户
     *
     * @param users    需要删除的用户index
     * @param callback 删除结果的回调
     */
    public void deleteScaleUsers(List<Integer> users, QNResultCallback callback) {
        // The result stays false when no device is bound or the decoder type is not listed, and
        // that case is reported as ERROR_DEVICE_TYPE. A false result from a service gets the same
        // status.
        boolean result = false;
        if (null != this.device) {
            if (this.device.isSlimScale()) {
                result = SlimScaleManager.deleteUsers(users, callback);
            } else {
                // The VA service handles types 128, 129, 134 and 143; 131 and 132 go to the old
                // and new WSP services respectively.
                int decoderDeviceType = this.device.getDecoderDeviceType();
                switch (decoderDeviceType) {
                    case 128:
                    case 129:
                    case 134:
                    case 143:
                        result = ScaleVAManagerService.getInstance(context).deleteUser(users);
                        break;
                    case 131:
                        result = ScaleWspBleService.deleteUser(context, users);
                        break;
                    case 132:
                        result = ScaleNewWspService.deleteUser(context, users);
                        break;
                }
            }
        }
        CheckStatus status = result ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(status.getCode(), status.getMsg());
    }
}
