package com.qn.device.out;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.EightResistanceData;
import com.qn.device.bean.HmacData;
import com.qn.device.config.QNConfigManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNResultCallback;
import java.util.Date;
import unit.UnitConverter;
import helper.AlgorithmMatcher;
import qn.scale.helper.DateUtils;
import qn.scale.helper.HmacCodec;
import helper.LogHelper;

/**
 * Public entry point that validates caller input and builds users, protocol handlers and scale
 * results. Each failure path stores its status in lastCheckStatus, reports it through the
 * callback, and returns null.
 */
public class QNBleApi implements QNUnit {

    /**
     * Shared by all instances. Every build method refuses to work until this flag is true.
     */
    static boolean sdkInitialized;
    /**
     * Holds the outcome of the latest check. It starts as "not initialized" until some call sets
     * it.
     */
    static CheckStatus lastCheckStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    private ScaleEventReceiver mScaleEventReceiver;
    private DataEventReceiver mDataEventReceiver;
    private QNUser mUser;
    private QNBleDevice mDevice;
    private final Context context;

    /**
     * The checks run in a fixed order and the first failure wins. The callback is used without a
     * null check here, so it must be non-null.
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice device, QNUser user, QNBleProtocolDelegate protocolDelegate, QNResultCallback callback) {
        LogHelper.info("QNBleApi-qnsdkX-2.29.1", "buildProtocolHandler---------------");
        if (!sdkInitialized) {
            lastCheckStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildProtocolHandler--device==null");
            lastCheckStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }

        if (user == null) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildProtocolHandler--user==null");
            lastCheckStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }

        if (protocolDelegate == null) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildProtocolHandler--delegate==null");
            lastCheckStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }

        if (mDataEventReceiver == null) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildProtocolHandler--mDataEventReceiver==null");
            lastCheckStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }

        if (mScaleEventReceiver == null) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildProtocolHandler--mScaleEventReceiver==null");
            lastCheckStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }

        // A null BleUser is reported as a gender error.
        BleUser bleUser = user.buildBleUser(user, device.isUserScale());
        if (bleUser == null) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildProtocolHandler--qnUser中的性别设置异常");
            lastCheckStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }
        // From here on, the receivers and the shared scale config are updated before the algorithm
        // match below. A failed match still leaves them pointing at this device and user.
        mDevice = device;
        mUser = user;
        if (mDataEventReceiver != null) {
            mDataEventReceiver.addDevice(device);
            mDataEventReceiver.setUser(user);
        }

        if (mScaleEventReceiver != null) {
            mScaleEventReceiver.setDevice(device);
            mScaleEventReceiver.setUser(user);
        }
        // 设置单位
        QNConfig qnConfig = QNConfigManager.getInstance().getQNConfig();
        // With no QNConfig, unit code 0 is what gets converted.
        int unit = UnitConverter.toScaleUnit(qnConfig == null ? 0 : qnConfig.getUnit());

        // 设置身高单位
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        if (qnConfig != null) {
            // Maps the config's height unit to the scale's height unit: 0 becomes 1 and 1 becomes
            // 2. Any other value leaves the scale config's height unit as it was.
            if (qnConfig.getHeightUnit() == 0) {
                scaleConfig.setHeightUnit(1);
            } else if (1 == qnConfig.getHeightUnit()) {
                scaleConfig.setHeightUnit(2);
            }
        }
        // Writes the changed config back so later scale work sees the new units.
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale bleDevice = new BleScale();

        // A result of -1 means the shape and goal pair has no algorithm.
        int method = AlgorithmMatcher.match(user.getUserShape(), user.getUserGoal());
        if (method == -1) {
            lastCheckStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildProtocolHandler--匹配算法失败:" + lastCheckStatus.getMsg());
            return null;
        }
        // 0 或 10 时使用设备自身的算法
        if (method == 0 || method == 10) {
            method = device.getCalculateMethod();
        }

        // A valid selfhood is applied last, so it overrides both the matched algorithm and the
        // device's own method.
        if (user.isSelfhoodValid()) {
            method = user.getSelfhood();
        }

        bleDevice.setAlgorithm(method);
        bleDevice.setMac(device.getMac());
        bleDevice.setScaleCategory(device.getDecoderDeviceType());
        bleDevice.setModelId(device.getModeId());
        // Only this path records OK in lastCheckStatus.
        lastCheckStatus = CheckStatus.OK;
        callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
        return new QNBleProtocolHandler(bleDevice, bleUser, device, protocolDelegate, context);
    }

    /**
     * 用户信息构造器
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay, int athleteType, UserShape userShape, UserGoal userGoal, double clothesWeight, int index, int secret, QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, clothesWeight, index, secret, null, callback);
    }

    /**
     * Without a callback there is nowhere to report, so null is returned and lastCheckStatus is
     * left unchanged. Height is not range-checked. indicateConfig may be null, as the shorter
     * overload passes.
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay, int athleteType, UserShape userShape, UserGoal userGoal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig, QNResultCallback callback) {
        if (callback == null) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildUser--callback==null");
            return null;
        }
        if (!sdkInitialized) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildUser--还未初始化SDK就调用了此方法");
            lastCheckStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }

        if (userShape == null) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildUser--userShape==null");
            lastCheckStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }

        if (userGoal == null) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildUser--userGoal==null");
            lastCheckStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }

        // Gender must be exactly the lowercase "male" or "female". Any other spelling or casing is
        // rejected.
        if (gender == null || !(gender.equals("male") || gender.equals("female"))) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildUser--设置gender异常;gender:" + gender);
            lastCheckStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }

        // Only null is rejected. An empty userId passes.
        if (userId == null) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildUser--userId==null");
            lastCheckStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }

        if (birthDay == null) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildUser--birthDay==null");
            lastCheckStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }
        int birthDayIntVal = DateUtils.toDateCode(birthDay);
        // A negative date code from DateUtils is treated as an invalid birthday.
        if (birthDayIntVal < 0) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildUser--设置birthDay异常;birthDay:" + DateUtils.formatDate(birthDay));
            lastCheckStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }

        // Only athlete types 0 and 1 are accepted.
        if (athleteType != 0 && athleteType != 1) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildUser--模式设置参数异常");
            lastCheckStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }

        // Rejects shape and goal pairs that have no algorithm, the same check buildProtocolHandler
        // repeats.
        int method = AlgorithmMatcher.match(userShape, userGoal);
        if (method == -1) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildUser--算法匹配失败:userShape:" + userShape.getCode() + ";userGoal:" + userGoal.getCode());
            lastCheckStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }

        // Zero is allowed for clothesWeight, index and secret; only negative values fail.
        if (clothesWeight < 0) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildUser--clothesWeight小于0:" + clothesWeight);
            lastCheckStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }
        if (index < 0) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildUser--index:" + index);
            lastCheckStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }
        if (secret < 0) {
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "buildUser--secret:" + secret);
            lastCheckStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastCheckStatus.getCode(), lastCheckStatus.getMsg());
            return null;
        }

        QNUser qnUser = new QNUser().init(userId, height, gender, birthDay, athleteType, userShape, userGoal, clothesWeight, index, secret, indicateConfig);

        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return qnUser;
    }

    /**
     * The weight argument is passed on as clothesWeight, with index and secret both 0.
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay, int athleteType, UserShape userShape, UserGoal userGoal, double weight, QNResultCallback callback)
    {
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, weight, 0, 0,callback);
    }

    public QNUser buildUser(String userId, int height, String gender, Date birthDay, int athleteType, UserShape userShape, UserGoal userGoal,  QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, 0, 0, 0,callback);
    }

    /**
     * Falls back to SHAPE_NONE and GOAL_NONE, with no clothes weight, index or secret.
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay, int athleteType,  QNResultCallback callback)
    {
        return buildUser(userId, height, gender, birthDay, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0,callback);
    }



    /**
     * athleteType defaults to 0.
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay, UserShape userShape, UserGoal userGoal, QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, 0, userShape, userGoal, 0, 0, 0,callback);
    }

    public QNUser buildUser(String userId, int height, String gender, Date birthDay, QNResultCallback callback)
    {
        return buildUser(userId, height, gender, birthDay, 0,UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0,callback);
    }

    /**
     * Derives the device and measurement from hmac and picks one of three paths: eight-electrode,
     * new eight-electrode, or four-electrode. Any exception is logged and turns into null. A
     * rejected input also yields null.
     */
    public QNScaleData calculateScaleDataByHmac(QNUser user, String hmac, String lastEightHmac) {
        try {

            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "culateScaleDataByHmac   传入user " + user);
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "culateScaleDataByHmac   传入hmac " + hmac);
            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "culateScaleDataByHmac   传入lastHmac " + lastEightHmac);
            QNBleDevice device = CalcHelper.createDeviceFromHmac(hmac);
            BleUser bleUser = CalcHelper.toBleUser(user, device.isUserScale());
            int method = CalcHelper.resolveAlgorithm(user, device);
            HmacData hmacData = HmacCodec.parseHmacData(hmac);

            //当前是否为八电极秤
            boolean isCurrentEightScale = hmacData.isEightScale();
            boolean isCurrentNewEightScaleV2 = hmacData.isNewEightScale();
            double weight = hmacData.getWeight();
            // The measure time is in seconds and Date needs milliseconds. For example, 1000
            // becomes 1,000,000 ms.
            Date measureDate = new Date(hmacData.getMeasureTime() * 1000L);

            int resistance50 = hmacData.getResistance50();
            int resistance500 = hmacData.getResistance500();
            int hr = hmacData.getHeartRate();

            double height = hmacData.getStature();


            BleScaleData scaleData = new BleScaleData();
            scaleData.setWeight(weight);
            scaleData.setResistance50(resistance50);
            scaleData.setResistance500(resistance500);
            // The true resistances start equal to the raw values from the hmac.
            scaleData.setTrueResistance50(resistance50);
            scaleData.setTrueResistance500(resistance500);
            scaleData.setHeartRate(hr);
            scaleData.setMethod(method);
            scaleData.setHeight(height);
            scaleData.setMac(device.getMac());
            scaleData.setMeasureTime(measureDate);

            //八电极
            if (isCurrentEightScale) {
                //传入之前的hmac
                if (!TextUtils.isEmpty(lastEightHmac)) {
                    HmacData lastHmacData = HmacCodec.parseHmacData(lastEightHmac);
                    boolean isLastEightScale = (lastHmacData.getEightFlag() == 1);
                    if (!isLastEightScale) {
                        LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "culateScaleDataByHmac 八电极数据计算 lastEightHmac必须也是八电极的!");
                        return null;
                    }
                    //必须是测量数据
                    if (lastHmacData.getMethod() <= 0) {
                        LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "culateScaleDataByHmac 八电极数据计算 lastEightHmac必须是测量数据!");
                        return null;
                    }
                }

                //设置算法
                scaleData.setMethod(7);
                // Average weight is used only for devices without WiFi, and is passed to the
                // calculation as 1 or 0.
                boolean useAvgWeight = !device.isSupportWifi();

                Pair<EightResistanceData, EightResistanceData> pair = CalcHelper.buildResistancePair(hmac, lastEightHmac);

                EightResistanceData curData = pair.first;
                EightResistanceData lastData = pair.second;

                //计算八电极
                scaleData.calcSpecialtyBodyDataFit(useAvgWeight ? 1 : 0,
                        bleUser.getHeight(), bleUser.getGender(), bleUser.calcAge(),
                        curData.getWeight(), curData.getResistanceRH20(), curData.getResistanceLH20(),
                        curData.getResistanceT20(), curData.getResistanceRF20(), curData.getResistanceLF20(),
                        curData.getResistanceRH100(), curData.getResistanceLH100(), curData.getResistanceT100(),
                        curData.getResistanceRF100(), curData.getResistanceLF100(),
                        lastData.getWeight(),
                        //八电极
                        lastData.getResistanceRH20(), lastData.getResistanceLH20(),
                        lastData.getResistanceT20(), lastData.getResistanceRF20(),
                        lastData.getResistanceLF20(), lastData.getResistanceRH100(),
                        lastData.getResistanceLH100(), lastData.getResistanceT100(),
                        lastData.getResistanceRF100(), lastData.getResistanceLF100(),
                        0,

                        curData.getTimestamp(),
                        lastData.getTimestamp()
                );


                QNScaleData qnScaleData = new QNScaleData();
                // The hmac's own origin-resistance string is preferred. The fallback lists 11
                // values in the order LH, RH, LF, RF, T at 20, then the same five at 100, then
                // weight. This differs from the RH, LH, T, RF, LF order used in the calculation
                // call above.
                String curHmacOriginResitance = hmacData.getOriginResistances();

                if (!TextUtils.isEmpty(curHmacOriginResitance)) {
                    qnScaleData.setCur_origin_resistances(curHmacOriginResitance);
                } else {
                    qnScaleData.setCur_origin_resistances
                            (

                                    curData.getResistanceLH20() + "," + curData.getResistanceRH20()
                                            + "," + curData.getResistanceLF20() + "," + curData.getResistanceRF20()
                                            + "," + curData.getResistanceT20() + "," + curData.getResistanceLH100()
                                            + "," + curData.getResistanceRH100() + "," + curData.getResistanceLF100()
                                            + "," + curData.getResistanceRF100() + "," + curData.getResistanceT100()
                                            + "," + curData.getWeight()
                            );
                }
                qnScaleData.convertData(device, scaleData, user);
                return qnScaleData;
            }
            //新八电极
            else if (isCurrentNewEightScaleV2) {
                scaleData.setMethod(7);
                // The calculation takes gender as 1 for male and 0 otherwise.
                int gender = user.isMale() ? 1 : 0;
                HmacCodec.parseHmacData(hmac);
                String eightScrale_kalman = "";
                if (!TextUtils.isEmpty(lastEightHmac)) {
                    HmacData last_V2_hmacData = HmacCodec.parseHmacData(lastEightHmac);
                    if (last_V2_hmacData.isNewEightScale()) {
                        eightScrale_kalman = last_V2_hmacData.getKalman();
                    }
                }

                // Unlike the other paths, this uses the user's own height and birthday date code
                // and the hmac's origin resistances, not the BleUser.
                scaleData.calcKalmanSpecialtyV2BodyData(0, 0, 0, user.getHeight(), gender, DateUtils.toDateCode(user.getBirthDay()), hmacData.getWeight(),
                        hmacData.getOriginResistanceRH20(), hmacData.getOriginResistanceLH20(), hmacData.getOriginResistanceT20(), hmacData.getOriginResistanceRF20(),
                        hmacData.getOriginResistanceLF20(), hmacData.getOriginResistanceRH100(), hmacData.getOriginResistanceLH100(), hmacData.getOriginResistanceT100(),
                        hmacData.getOriginResistanceRF100(), hmacData.getOriginResistanceLF100(), 1, eightScrale_kalman
                );
                QNScaleData qnScaleData = new QNScaleData();
                qnScaleData.convertData(device, scaleData, user);
                return qnScaleData;
            }
            //普通四电极
            else {

                //上次数据必须为空的(八电极除外)
                if (lastEightHmac != null) {
                    LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "culateScaleDataByHmac 四电极数据计算 不允许传入lastEightHmac !");
                    return null;
                }

                // When the hmac carries a stature, it replaces the user's height for this one
                // init. The cast truncates, so 170.6 becomes 170.
                if (height > 0) {

                    //设置当前测量的
                    int tempHeight = bleUser.getHeight();
                    bleUser.setHeight((int) height);

                    scaleData.init(method, bleUser, 0);

                    //计算完后还原原来的
                    bleUser.setHeight(tempHeight);
                    // The hmac's BMI replaces the one init computed, so the result matches the
                    // measured stature.
                    scaleData.setBmi(hmacData.getBmi());
                } else {
                    scaleData.init(method, bleUser, 0);
                }


                QNScaleData qnScaleData = new QNScaleData();

                qnScaleData.convertData(device, scaleData, user);
                return qnScaleData;
            }

        } catch (Exception e) {
            e.printStackTrace();

            LogHelper.warn("QNBleApi-qnsdkX-2.29.1", "culateScaleDataByHmac出错" + e);
        }
        return null;
    }

}
