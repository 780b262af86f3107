/*
 * Holds one stored scale measurement and turns it into computed body-composition results. An
 * instance is filled in one of two ways. buildStoreData parses an hmac string, checks its weight,
 * measurement time and mac against the caller's values, and copies its fields. loadFromScaleData
 * copies a BleScaleData and a device, then builds a fresh hmac from them. generateScaleData needs
 * a user from setUser; it picks an algorithm method and runs one of the new eight-electrode,
 * stored-complete-data or general calculation paths, chosen by the newEightModel, dataComplete,
 * storedScaleData and resistance fields the loaders wrote.
 */
package com.qn.device.out;

import android.text.TextUtils;

import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.bean.HmacData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import java.util.Date;

import org.json.JSONException;

import helper.AlgorithmMatcher;
import qn.scale.helper.DateUtils;
import qn.scale.helper.DeviceConfig;
import qn.scale.helper.HmacCodec;
import helper.QNLogger;

public class QNScaleStoreData {
    private static final String TAG = "QNScaleStoreData";
    private String barCode;
    private QNBleDevice bleDevice;
    /**
     * 0 marks a wifi-capable device in both loaders (buildStoreData sets supportWifi on 0,
     * loadFromScaleData writes 0 for isSupportWifi and 1 otherwise); generateScaleData passes
     * category == 1 into calcEightData.
     */
    private int category;
    private Date measureTime;
    private int heartRate;
    /**
     * Working resistances fed into every calculation path; loadFromScaleData falls back to the
     * true resistances when these read 0.
     */
    private int innerResistance50;
    private int innerResistance500;
    /**
     * Written only by loadFromScaleData and only when resistance encryption is enabled; otherwise
     * they stay 0, and getResistance50/500 return them rather than the inner values.
     */
    private int resistance50;
    private int resistance500;
    private double height;
    private double weight;
    private String mac;
    private String hmac;
    /**
     * 1 makes buildStoreData set device type 140 and makes generateScaleData pass true to
     * toBleUser.
     */
    private int userScaleFlag;
    /**
     * When true, setUser refuses a user and both the eight-electrode and general paths reuse
     * storedScaleData instead of recalculating from scratch.
     */
    private boolean dataComplete;
    /**
     * 1 sends generateScaleData down the Kalman eight-electrode path with method 7.
     */
    private int newEightModel;
    /**
     * Twenty and hundred segment resistances; a positive resistanceLH20 alone makes the general
     * path use calcEightData.
     */
    private double resistanceRH20;
    private double resistanceLH20;
    private double resistanceT20;
    private double resistanceRF20;
    private double resistanceLF20;
    private double resistanceRH100;
    private double resistanceLH100;
    private double resistanceT100;
    private double resistanceRF100;
    private double resistanceLF100;
    /**
     * Set only by loadFromScaleData, and only if dataComplete was already true at that moment.
     */
    private BleScaleData storedScaleData;
    private QNUser user;
    private int scaleProtocolType;
    /**
     * Null leaves the algorithm's BMI in place; a value from the hmac or from loaded data with a
     * height overrides it in the general path.
     */
    private Double bmi = null;

    /**
     * Validates the hmac against the caller's values and fills this object, reporting exactly one
     * result to callback on each path shown: OK with this returned, or ERROR_ILLEGAL_ARGUMENT with
     * null returned. All four checks run before any field is assigned, so a rejected call leaves
     * the object as it was.
     */
    public QNScaleStoreData buildStoreData(double weight, Date measureTime, String mac, String hmac, QNResultCallback callback) {
        try {
            HmacData hmacData = HmacCodec.parseHmacData(hmac);
            double hWeight = hmacData.getWeight();
            String hMac = hmacData.getMac();
            int hResistance50 = hmacData.getResistance50();
            int hResistance500 = hmacData.getResistance500();
            int hHeartRate = hmacData.getHeartRate();
            String hModelId = hmacData.getModelId();
            // Tolerance is 0.5 either way: weight 70.0 against an hmac weight of 70.4 passes,
            // against 70.6 it fails.
            if (Math.abs(hWeight - weight) > 0.5) {
                QNLogger.error(TAG, "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return null;
            }
            long hMeasureTime = hmacData.getMeasureTime();
            // The hmac time is in seconds and Date wants milliseconds, so 1000 seconds becomes
            // 1,000,000 ms; both sides are compared as formatted text, so only differences visible
            // in that format cause a rejection.
            String dateStr = DateUtils.formatDate(new Date(hMeasureTime * 1000));
            String measureTimeStr = DateUtils.formatDate(measureTime);
            // An empty formatted caller time skips the time check altogether.
            if (!TextUtils.isEmpty(measureTimeStr)
                    && !measureTimeStr.equalsIgnoreCase(dateStr)) {
                QNLogger.error(TAG, "上传时间不一致,paramDateStr=" + measureTimeStr + ",hmacDateStr=" + dateStr);
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return null;
            }
            // mac must not be null: a null throws here, and only JSONException is caught.
            if (!mac.equalsIgnoreCase(hMac)) {
                QNLogger.error(TAG, "mac地址不一致,mac=" + mac + ",hMac=" + hMac);
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return null;
            }
            // The model id is needed to build the device below, so an empty one is rejected.
            if (TextUtils.isEmpty(hModelId)) {
                QNLogger.error(TAG, "服务器返回设备型号为空,hModel_id=" + hModelId);
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return null;
            }
            // Built as a local and stored in the field only after every setting below is applied.
            QNBleDevice bleDevice = new QNBleDevice().initWithModeIdAndMac(hModelId, mac);
            //新八电极和老八电极
            if (hmacData.isEightScale() || hmacData.isNewEightScale()) {
                resistanceRH20 = hmacData.getRes20RightArm();
                resistanceLH20 = hmacData.getRes20LeftArm();
                resistanceT20 = hmacData.getRes20Trunk();
                resistanceRF20 = hmacData.getRes20RightLeg();
                resistanceLF20 = hmacData.getRes20LeftLeg();
                resistanceRH100 = hmacData.getRes100RightArm();
                resistanceLH100 = hmacData.getRes100LeftArm();
                resistanceT100 = hmacData.getRes100Trunk();
                resistanceRF100 = hmacData.getRes100RightLeg();
                resistanceLF100 = hmacData.getRes100LeftLeg();
            }
            // Only sets the flag; an hmac that is not new-eight leaves newEightModel at its
            // previous value.
            if (hmacData.isNewEightScale()) {
                newEightModel = 1;
                bleDevice.setDecoderDeviceType(152);
            }
            this.weight = weight;
            this.measureTime = measureTime;
            this.mac = mac;
            this.innerResistance50 = hResistance50;
            this.innerResistance500 = hResistance500;
            this.heartRate = hHeartRate;
            this.category = hmacData.getCategory();

            // Category 0 is the only case that marks the device as wifi-capable.
            if (this.category == 0) {
                bleDevice.setSupportWifi(true);
            }
            this.userScaleFlag = hmacData.getUserScaleFlag();
            if (this.userScaleFlag == 1) {
                bleDevice.setDeviceType(140);
            }

            double height = hmacData.getStature();
            // A stature of 0.5 or less is ignored, keeping whatever height was already set.
            if (height > 0.5) {
                this.height = height;
            }

            // Overwritten on every successful build, and later used as the BMI override in the
            // general path.
            this.bmi = hmacData.getBmi();

            QNLogger.error(TAG, "hmacBmi:" + bmi);

            this.bleDevice = bleDevice;
            // Kept so generateScaleData can parse it again for the original resistances.
            this.hmac = hmac;
            CheckStatus status = CheckStatus.OK;
            callback.onResult(status.getCode(), status.getMsg());
            return this;
        } catch (JSONException e) {
            e.printStackTrace();
            QNLogger.error(TAG, "加密字符串解析错误:" + e.getMessage());
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return null;
        }
    }

    /**
     * 原始阻抗合成一个字符串
     *
     * @param originResistanceLH20  左手20原始阻抗
     * @param originResistanceRH20  右手20原始阻抗
     * @param originResistanceLF20  左腿20原始阻抗
     * @param originResistanceRF20  右腿20原始阻抗
     * @param originResistanceT20   躯干20原始阻抗
     * @param originResistanceLH100 左手100原始阻抗
     * @param originResistanceRH100 右手100原始阻抗
     * @param originResistanceLF100 左腿100原始阻抗
     * @param originResistanceRF100 右腿100原始阻抗
     * @param originResistanceT100  躯干100原始阻抗
     * @return 原始阻抗  逗号单隔开的字符串
     */
    public String createOriginResistances(double originResistanceLH20,
                                          double originResistanceRH20,
                                          double originResistanceLF20,
                                          double originResistanceRF20,
                                          double originResistanceT20,
                                          double originResistanceLH100,
                                          double originResistanceRH100,
                                          double originResistanceLF100,
                                          double originResistanceRF100,
                                          double originResistanceT100) {
        // Joins ten values in the order LH, RH, LF, RF, T at 20 and then at 100, with nine commas;
        // doubles print in their Java form, so ten values of 1.5 give "1.5,1.5,...,1.5".
        StringBuffer sb = new StringBuffer();
        sb.append(originResistanceLH20).append(",")
                .append(originResistanceRH20).append(",")
                .append(originResistanceLF20).append(",")
                .append(originResistanceRF20).append(",")
                .append(originResistanceT20).append(",")
                .append(originResistanceLH100).append(",")
                .append(originResistanceRH100).append(",")
                .append(originResistanceLF100).append(",")
                .append(originResistanceRF100).append(",")
                .append(originResistanceT100);
        return sb.toString();
    }

    /**
     * Forwarded to QNScaleData and ScaleMeasuredBean by generateScaleData.
     */
    protected void setScaleProtocolType(int scaleProtocolType) {
        this.scaleProtocolType = scaleProtocolType;
    }

    protected void setUserScaleFlag(int userScaleFlag) {
        this.userScaleFlag = userScaleFlag;
    }

    /**
     * With no earlier hmac, the Kalman path starts from an empty lastKalman.
     */
    public QNScaleData generateScaleData() {
        return generateScaleData(null);
    }

    /**
     * lastfmac is an earlier measurement's hmac whose Kalman state seeds the new eight-electrode
     * calculation. Returns null if no user is set, no method matches, or toBleUser fails.
     */
    public QNScaleData generateScaleData(String lastfmac) {
        if (null == user) {
            QNLogger.error("QNScaleData", "generateScaleData--请先设置用户资料");
            return null;
        } else {
            // -1 means the shape and goal pair has no algorithm, which aborts with null.
            int method = AlgorithmMatcher.match(user.getUserShape(), user.getUserGoal());
            if (method == -1) {
                QNLogger.error("QNScaleData", "generateScaleData--用户资料中匹配算法失败");
                return null;
            } else {
                // Matches 0 and 10 defer to the device's own method.
                if (method == 0 || method == 10) {
                    method = bleDevice.getCalculateMethod();
                }
                //设备计算方法为8或12时，覆盖匹配的算法
                int calculateMethod = bleDevice.getCalculateMethod();
                // The device method overrides the match: 8 forces 8 and 12 maps to 1, so a user
                // match of 3 on a device with method 12 becomes 1.
                if (calculateMethod == 8) {
                    method = 8;
                } else if (calculateMethod == 12) {
                    method = 1;
                }

                //如果传递了计算协议号，则使用开发者传的最重要
                if (user.isSelfhoodValid()) {
                    // A valid selfhood wins over everything above: with selfhood 5, the method
                    // becomes 5 whatever the device says.
                    method = user.getSelfhood();
                }

                // The user-scale flag decides how the profile is converted, and a null conversion
                // aborts.
                BleUser bleUser = user.toBleUser(user, userScaleFlag == 1);
                if (null == bleUser) {
                    QNLogger.error("QNScaleData", "generateScaleData--设置的用户资料异常");
                    return null;
                } else {
                    BleScaleData bleScaleData = new BleScaleData();
                    bleScaleData.setWeight(weight);
                    bleScaleData.setResistance50(innerResistance50);
                    bleScaleData.setResistance500(innerResistance500);
                    // True and working resistances receive the same inner values.
                    bleScaleData.setTrueResistance50(innerResistance50);
                    bleScaleData.setTrueResistance500(innerResistance500);
                    bleScaleData.setHeartRate(heartRate);
                    bleScaleData.setMethod(method);
                    // Uses the stored height; the Kalman calls below pass user.getHeight()
                    // instead.
                    bleScaleData.setHeight(height);
                    bleScaleData.setMac(mac);
                    bleScaleData.setMeasureTime(measureTime);
                    //新八电极传递原始阻抗20 100
                    bleScaleData.setResistanceRH20(resistanceRH20);
                    bleScaleData.setResistanceLH20(resistanceLH20);
                    bleScaleData.setResistanceT20(resistanceT20);
                    bleScaleData.setResistanceRF20(resistanceRF20);
                    bleScaleData.setResistanceLF20(resistanceLF20);
                    bleScaleData.setResistanceRH100(resistanceRH100);
                    bleScaleData.setResistanceLH100(resistanceLH100);
                    bleScaleData.setResistanceT100(resistanceT100);
                    bleScaleData.setResistanceRF100(resistanceRF100);
                    bleScaleData.setResistanceLF100(resistanceLF100);
                    QNScaleData qnScaleData = new QNScaleData();
                    qnScaleData.setScaleProtocolType(getScaleProtocolType());
                    //新八电极：1.已有完整数据时重新计算分部数据
                    //2.否则根据hmac中的原始阻抗和上次的卡尔曼数据计算
                    if (newEightModel == 1) {
                        try {
                            bleScaleData.setMethod(7);//使用新算法
                            boolean isMale = user.isMale();
                            // Male maps to 1, anything else to 0.
                            int gender = isMale ? 1 : 0;
                            //1.if it is already been known
                            if (dataComplete && storedScaleData != null) {
                                QNLogger.debug("QNScaleStoreData", "newEightModel known storage");
                                //重新计算分部数据并写入已存储的数据
                                bleScaleData.calcKalmanSpecialtyV2BodyData(
                                        0,
                                        0,
                                        0,
                                        user.getHeight(),
                                        gender,
                                        DateUtils.calculateAge(user.getBirthDay()),
                                        weight,
                                        this.resistanceRH20,
                                        this.resistanceLH20,
                                        this.resistanceT20,
                                        this.resistanceRF20,
                                        this.resistanceLF20,
                                        this.resistanceRH100,
                                        this.resistanceLH100,
                                        this.resistanceT100,
                                        this.resistanceRF100,
                                        this.resistanceLF100,
                                        0,
                                        ""
                                );
                                // Only segment fat, segment muscle and girth values are copied
                                // back, so every other stored value stays as loaded.
                                this.storedScaleData.setFatLF(bleScaleData.getFatLF());
                                this.storedScaleData.setFatLH(bleScaleData.getFatLH());
                                this.storedScaleData.setFatT(bleScaleData.getFatT());
                                this.storedScaleData.setFatRH(bleScaleData.getFatRH());
                                this.storedScaleData.setFatRF(bleScaleData.getFatRF());

                                this.storedScaleData.setMuscleLF(bleScaleData.getMuscleLF());
                                this.storedScaleData.setMuscleLH(bleScaleData.getMuscleLH());
                                this.storedScaleData.setMuscleT(bleScaleData.getMuscleT());
                                this.storedScaleData.setMuscleRH(bleScaleData.getMuscleRH());
                                this.storedScaleData.setMuscleRF(bleScaleData.getMuscleRF());

                                this.storedScaleData.setBust(bleScaleData.getBust());
                                this.storedScaleData.setWaistline(bleScaleData.getWaistline());
                                this.storedScaleData.setNeck(bleScaleData.getNeck());

                                this.storedScaleData.setHip(bleScaleData.getHip());
                                this.storedScaleData.setRightUpperArm(bleScaleData.getRightUpperArm());
                                this.storedScaleData.setLeftUpperArm(bleScaleData.getLeftUpperArm());

                                this.storedScaleData.setRightThigh(bleScaleData.getRightThigh());
                                this.storedScaleData.setLeftThigh(bleScaleData.getLeftThigh());
                                this.storedScaleData.setPaunch(bleScaleData.getPaunch());
                                this.storedScaleData.setWhr(bleScaleData.getWhr());

                                // Returns qnScaleData, the object convertData was called on, built
                                // from the updated stored data.
                                qnScaleData.convertData(bleDevice, storedScaleData, user);
                                return qnScaleData;
                            }
                            /**
                             * 2.if it is not been known
                             */
                            String lastKalman = "";
                            if (!TextUtils.isEmpty(lastfmac)) {
                                // A malformed earlier hmac throws into the catch and sends control
                                // to the general path.
                                HmacData lastHmac = HmacCodec.parseHmacData(lastfmac);
                                if (lastHmac.isNewEightScale()) {
                                    lastKalman = lastHmac.getKalman();
                                }
                            }
                            QNLogger.debug("QNScaleStoreData", "newEightModel unknown storage");
                            if (TextUtils.isEmpty(lastKalman)) {
                                QNLogger.debug("QNScaleStoreData", "lastKalman isEmpty");
                            }
                            // The original resistances are not kept in fields, so the stored hmac
                            // is parsed again; hmac must be non-null here.
                            HmacData hmacData = HmacCodec.parseHmacData(hmac);

                            bleScaleData.setOriginResistanceRH20(hmacData.getOriginResistanceRH20());
                            bleScaleData.setOriginResistanceLH20(hmacData.getOriginResistanceLH20());
                            bleScaleData.setOriginResistanceT20(hmacData.getOriginResistanceT20());
                            bleScaleData.setOriginResistanceRF20(hmacData.getOriginResistanceRF20());
                            bleScaleData.setOriginResistanceLF20(hmacData.getOriginResistanceLF20());
                            bleScaleData.setOriginResistanceRH100(hmacData.getOriginResistanceRH100());
                            bleScaleData.setOriginResistanceLH100(hmacData.getOriginResistanceLH100());
                            bleScaleData.setOriginResistanceT100(hmacData.getOriginResistanceT100());
                            bleScaleData.setOriginResistanceRF100(hmacData.getOriginResistanceRF100());
                            // The same ten values are kept both one by one and as a joined string
                            // in LH, RH, LF, RF, T order.
                            bleScaleData.setOriginResistanceLF100(hmacData.getOriginResistanceLF100());
                            //存储原始阻抗
                            bleScaleData.setOriginResistances(createOriginResistances(
                                    bleScaleData.getOriginResistanceLH20(),
                                    bleScaleData.getOriginResistanceRH20(),
                                    bleScaleData.getOriginResistanceLF20(),
                                    bleScaleData.getOriginResistanceRF20(),
                                    bleScaleData.getOriginResistanceT20(),
                                    bleScaleData.getOriginResistanceLH100(),
                                    bleScaleData.getOriginResistanceRH100(),
                                    bleScaleData.getOriginResistanceLF100(),
                                    bleScaleData.getOriginResistanceRF100(),
                                    bleScaleData.getOriginResistanceT100()
                            ));
                            // Unlike the stored-data call, this passes 1 and the previous Kalman
                            // state.
                            bleScaleData.calcKalmanSpecialtyV2BodyData(
                                    0,
                                    0,
                                    0,
                                    user.getHeight(),
                                    gender,
                                    DateUtils.calculateAge(user.getBirthDay()),
                                    weight,
                                    hmacData.getOriginResistanceRH20(),
                                    hmacData.getOriginResistanceLH20(),
                                    hmacData.getOriginResistanceT20(),
                                    hmacData.getOriginResistanceRF20(),
                                    hmacData.getOriginResistanceLF20(),
                                    hmacData.getOriginResistanceRH100(),
                                    hmacData.getOriginResistanceLH100(),
                                    hmacData.getOriginResistanceT100(),
                                    hmacData.getOriginResistanceRF100(),
                                    hmacData.getOriginResistanceLF100(),
                                    1,
                                    lastKalman
                            );
                            qnScaleData.convertData(bleDevice, bleScaleData, user);
                            return qnScaleData;
                        } catch (JSONException e) {
                            QNLogger.error("QNScaleStoreData", "generateScaleData出错  " + e);
                        }
                    }
                    // General path, also reached when the Kalman path throws.
                    QNScaleData scaleData = null;
                    if (dataComplete && storedScaleData != null) {
                        // Complete stored data is converted unchanged, without recalculation.
                        scaleData = qnScaleData.convertData(bleDevice, storedScaleData, user);
                    } else {
                        //有20阻抗时按八电极计算
                        if (hasResistance20()) {
                            // Any positive LH20 resistance selects the eight-electrode
                            // calculation; category 1 is passed as true.
                            bleScaleData.calcEightData(bleUser, this.category == 1);
                        } else {
                            //调用算法库计算
                            ScaleMeasuredBean scaleMeasuredBean = new ScaleMeasuredBean();
                            scaleMeasuredBean.setScaleProtocolType(getScaleProtocolType());
                            scaleMeasuredBean.setData(bleScaleData);
                            scaleMeasuredBean.setUser(bleUser);
                            // The bean calculates from bleScaleData and bleUser using the method
                            // chosen above.
                            scaleMeasuredBean.generate();
                            //体重秤只保留体重、时间、mac、算法和bmi
                            if(bleDevice.getCalculateMethod() ==1){
                                bleScaleData = new BleScaleData();
                                bleScaleData.setWeight(scaleMeasuredBean.getData().getWeight());
                                bleScaleData.setMeasureTime(scaleMeasuredBean.getData().getMeasureTime());
                                bleScaleData.setMac(scaleMeasuredBean.getData().getMac());
                                bleScaleData.setMethod(scaleMeasuredBean.getData().getMethod());
                                bleScaleData.setBmi(scaleMeasuredBean.getData().getBmi());
                                QNLogger.info("QNScaleStorageData","体重秤，其他指标均为0");
                            }else {
                                // A BMI from the hmac or from loaded data replaces the calculated
                                // one.
                                if(bmi!=null){
                                    QNLogger.info("QNScaleStorageData","身高秤，原始bmi为 "+bmi+" 覆盖算法库计算的值");
                                    scaleMeasuredBean.getData().setBmi(bmi);
                                }
                                bleScaleData = scaleMeasuredBean.getData();
                            }
                        }

                        scaleData = qnScaleData.convertData(bleDevice, bleScaleData, user);
                    }
                    // A bar code is attached only on this path and only when it is non-empty.
                    if(!TextUtils.isEmpty(barCode)){
                        scaleData.setBarCode(barCode);
                    }
                    return scaleData;
                }
            }
        }
    }

    public String getBarCode() {
        return barCode;
    }

    public double getHeight() {
        return height;
    }

    public String getHmac() {
        return hmac;
    }

    public String getMac() {
        return mac;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public int getNewEightModel() {
        return newEightModel;
    }

    /**
     * Returns the encryption-derived value, not innerResistance50; it is 0 unless
     * loadFromScaleData ran with encryption enabled.
     */
    public int getResistance50() {
        return resistance50;
    }

    /**
     * Same rule as getResistance50, for the 500 value.
     */
    public int getResistance500() {
        return resistance500;
    }

    public double getWeight() {
        return weight;
    }

    public boolean isDataComplete() {
        return dataComplete;
    }

    protected int getScaleProtocolType() {
        return scaleProtocolType;
    }


    /**
     * Copies a measured BleScaleData and its device into this object, derives category, user-scale
     * and Kalman flags from the device, and rebuilds hmac so generateScaleData can re-parse it.
     * setDataComplete must come first for storedScaleData to be kept.
     */
    QNScaleStoreData loadFromScaleData(BleScaleData bleScaleData, QNBleDevice bleDevice) {
        this.innerResistance50 = bleScaleData.getResistance50();
        this.innerResistance500 = bleScaleData.getResistance500();
        // A reported 0 falls back to the true value: resistance50 of 0 with a true resistance50 of
        // 480 gives 480.
        if (innerResistance50 == 0) {
            this.innerResistance50 = bleScaleData.getTrueResistance50();
        }
        if (innerResistance500 == 0) {
            this.innerResistance500 = bleScaleData.getTrueResistance500();
        }
        this.measureTime = bleScaleData.getMeasureTime();
        this.weight = bleScaleData.getWeight();
        this.bleDevice = bleDevice;
        this.mac = bleDevice.getMac();
        this.heartRate = bleScaleData.getHeartRate();
        this.height = bleScaleData.getHeight();
        // Reverses the category rule of buildStoreData: wifi-capable gives 0, otherwise 1.
        this.category = bleDevice.isSupportWifi() ? 0 : 1;
        this.userScaleFlag = bleDevice.isUserScale() ? 1 : 0;
        this.newEightModel = bleDevice.isKalmanScale() ? 1 : 0;
        //新八电极传递原始阻抗20 100
        this.resistanceRH20 = bleScaleData.getResistanceRH20();
        this.resistanceLH20 = bleScaleData.getResistanceLH20();
        this.resistanceT20 = bleScaleData.getResistanceT20();
        this.resistanceRF20 = bleScaleData.getResistanceRF20();
        this.resistanceLF20 = bleScaleData.getResistanceLF20();
        this.resistanceRH100 = bleScaleData.getResistanceRH100();
        this.resistanceLH100 = bleScaleData.getResistanceLH100();
        this.resistanceT100 = bleScaleData.getResistanceT100();
        this.resistanceRF100 = bleScaleData.getResistanceRF100();
        this.resistanceLF100 = bleScaleData.getResistanceLF100();
        // Keeps the whole measured object only for complete data; generateScaleData then converts
        // or updates it instead of recalculating.
        if (dataComplete) {
            this.storedScaleData = bleScaleData;
        }

        // Must run after weight and the inner resistances are set, because both feed
        // calcEncryptPublicResistance.
        if (DeviceConfig.isEncryptResistanceEnabled()) {
            // 初始化BleScaleData以使用计算方法
            BleScaleData calculator = new BleScaleData();
            // 对50和500的阻抗进行计算，设置到我们的全局阻抗变量中
            this.resistance50 = calculator.calcEncryptPublicResistance(weight, innerResistance50);
            this.resistance500 = calculator.calcEncryptPublicResistance(weight, innerResistance500);
        }


        // BMI is taken only when a height was measured; otherwise bmi keeps its previous value,
        // which is null on a new object.
        boolean hasHeightBmi = bleScaleData.getHeight() > 0.0;
        if(hasHeightBmi){
            //保存原始bmi值，覆盖体脂秤算法bmi计算的值
            bmi = bleScaleData.getBmi();
        }

        // Built from the device and the full data with null, 0 and 0 for the other arguments; the
        // Kalman path later parses this string.
        this.hmac = HmacCodec.buildHmacPayload(bleDevice, bleScaleData, null, 0, 0);

        return this;
    }

    /**
     * Only the left-hand 20 resistance is tested; 0 or a negative value counts as absent.
     */
    private boolean hasResistance20() {
        return resistanceLH20 > 0;
    }


    protected void setCategory(int category) {
        this.category = category;
    }

    void setBleDevice(QNBleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    /**
     * setUser must come before this is set true, since a complete object rejects setUser and
     * generateScaleData returns null without a user.
     */
    void setDataComplete(boolean dataComplete) {
        this.dataComplete = dataComplete;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * The Kalman path in generateScaleData parses this string, so it must stay consistent with the
     * other fields.
     */
    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    public void setInnerResistance50(int innerResistance50) {
        this.innerResistance50 = innerResistance50;
    }

    public void setInnerResistance500(int innerResistance500) {
        this.innerResistance500 = innerResistance500;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    /**
     * 1 selects the Kalman path in generateScaleData regardless of how the data was loaded.
     */
    public void setNewEightModel(int newEightModel) {
        this.newEightModel = newEightModel;
    }

    /**
     * Returns false and keeps the current user when the data is marked complete; otherwise stores
     * the user and returns true.
     */
    public boolean setUser(QNUser user) {
        if (dataComplete) {
            QNLogger.error(TAG, "完整的数据无需调用setUser");

            return false;
        }
        this.user = user;
        return true;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
