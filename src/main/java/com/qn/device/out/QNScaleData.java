/*
 * Wraps one scale measurement for app code and for passing between Android components as a
 * Parcelable. convertData takes a device, a raw BleScaleData and a user. It derives the public
 * resistance values, builds the item list from the device model's display config and the
 * eight-electrode flag, and then builds the hmac string. setFatThreshold depends on that earlier
 * call: it parses an hmac string, regenerates the stored raw data with resistance adjustments and
 * runs convertData again, so the items and hmac reflect the change. Only some fields survive
 * parceling.
 */
package com.qn.device.out;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.bean.FileData;
import com.qn.device.bean.HmacData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.HeightDecision;
import com.qn.device.listener.QNResultCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.scale.resistance.FixedResistanceAdjust;
import qn.scale.helper.DeviceConfig;
import qn.scale.helper.HmacCodec;
import qn.scale.helper.ItemDataFactory;
import helper.QNLogger;

public class QNScaleData implements Parcelable {
    /**
     * Log tag passed to QNLogger.debug and info in setFatThreshold.
     */
    private final String tag = "QNScaleData";
    /**
     * Clone of the user given to convertData, with its selfhood set from the measurement method;
     * setFatThreshold converts it to a BleUser and passes it back into convertData.
     */
    private QNUser user;
    private Date measureTime;
    /**
     * Rebuilt from scratch by each convert method, which clears it first, so repeated conversions
     * never accumulate duplicate items; not parceled, so it is empty after recreation from a
     * Parcel.
     */
    private List<QNScaleItemData> items = new ArrayList<>();

    private String hmac;
    private double height;
    private int heightMode;
    private double weight;

    /**
     * Public resistance values exposed by the getters, taken either from the comma-separated
     * string of encryptResistance or from calcEncryptPublicResistance when DeviceConfig enables
     * encrypted resistance.
     */
    private int resistance50;
    private int resistance500;
    /**
     * Adjustments read from an hmac in setFatThreshold; they stay 0 until then and are fed into
     * the hmac built at the end of convertData.
     */
    private int resistance50Adjust;
    private int resistance500Adjust;
    @Deprecated
    private int scaleProtocolType;

    private int newEightModel;
    private String barCode;
    /**
     * Device and raw data kept from the last convertData so setFatThreshold can regenerate and
     * reconvert; neither is written to the parcel, so both are null on a recreated instance.
     */
    private QNBleDevice device;
    private BleScaleData scaleData;

    public QNScaleData() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored on the other or later values are read from the wrong offsets.
     */
    protected QNScaleData(Parcel in) {
        user = in.readParcelable(QNUser.class.getClassLoader());
        long tmpMeasureTime = in.readLong();
        // -1 is the sentinel writeToParcel uses for a null measureTime, so it maps back to null
        // rather than a date at that epoch offset.
        measureTime = tmpMeasureTime == -1 ? null : new Date(tmpMeasureTime);
        hmac = in.readString();
        height = in.readDouble();
        heightMode = in.readInt();
        weight = in.readDouble();

        resistance50 = in.readInt();
        resistance500 = in.readInt();
        scaleProtocolType = in.readInt();
        newEightModel = in.readInt();
        barCode = in.readString();
    }

    /**
     * Required by the Parcelable contract so Android can rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<QNScaleData> CREATOR = new Creator<QNScaleData>() {
        @Override
        public QNScaleData createFromParcel(Parcel in) {
            return new QNScaleData(in);
        }

        @Override
        public QNScaleData[] newArray(int size) {
            return new QNScaleData[size];
        }
    };

    public QNScaleData convertData(QNBleDevice device, BleScaleData data, QNUser user) {
        this.user = user.clone();
        this.user.setSelfhood(data.getMethod());
        // Height handling only applies to height-measuring scales, which report a positive height.
        if (data.getHeight() > 0) {
            QNLogger.info("身高秤数据 convertData user: " + user);
            QNLogger.info("身高秤数据 convertData heightDecision: " + user.getHeightDecision());
            QNLogger.info("身高秤数据 测量数据 height: " + data.getHeight());
            QNLogger.info("身高秤数据 测量数据 bodyFat: " + data.getBodyfat());
            // The check reads heightDecision from the user argument, not from the clone;
            // recalculation only happens when the profile height is chosen and a body fat value
            // exists.
            if (user.getHeightDecision() == HeightDecision.UserInfoHeight && data.getBodyfat() > 0) {
                QNLogger.info("身高秤数据 需要重算指标");
                // Measured height and BMI are saved before initHeightScale recomputes the
                // indicators with the profile height, then written back, so the reported height
                // and BMI stay the measured ones while the other indicators follow the profile
                // height.
                double height = data.getHeight();
                double bmi = data.getBmi();
                data.initHeightScale(data.getMethod(), user.toBleUser(user, false), user.getHeight());
                data.setHeight(height);
                data.setBmi(bmi);
            } else {
                QNLogger.info("身高秤数据 不需要重算指标");
            }
        }
        // Set to 1 for Kalman scales and 0 otherwise, overwriting anything given through
        // setNewEightModel earlier.
        newEightModel = device.isKalmanScale() ? 1 : 0;
        this.measureTime = data.getMeasureTime();
        this.scaleData = data;
        this.device = device;
        height = data.getHeight();
        heightMode = data.getHeightMode();
        weight = data.getWeight();
        String anticipateBuf = data.encryptResistance(data.getWeight(), data.getResistance50(), data.getResistance500());
        // encryptResistance is expected to return two comma-separated integers, for example
        // "512,480", which gives resistance50 512 and resistance500 480. Any other part count
        // leaves both fields at their previous values, and a non-integer part throws
        // NumberFormatException.
        String[] strs = anticipateBuf.split(",");
        if (strs.length == 2) {
            resistance50 = Integer.valueOf(strs[0]);
            resistance500 = Integer.valueOf(strs[1]);
        }
        // With encrypted resistance enabled, the split values are replaced by
        // calcEncryptPublicResistance results from a fresh BleScaleData instance, each computed
        // from the weight and one raw resistance.
        if (DeviceConfig.isEncryptResistanceEnabled()) {
            BleScaleData bleScaleData = new BleScaleData();
            resistance50 = bleScaleData.calcEncryptPublicResistance(weight, data.getResistance50());
            resistance500 = bleScaleData.calcEncryptPublicResistance(weight, data.getResistance500());
        }
        // Weight and BMI are always the first two items; the rest depend on the model config.
        items.clear();
        QNScaleItemData itemData = new QNScaleItemData();
        itemData.setName("weight");
        itemData.setType(1);
        itemData.setValue(data.getWeight());
        itemData.setValueType(0);
        items.add(itemData);

        itemData = new QNScaleItemData();
        itemData.setName("BMI");
        itemData.setType(2);
        itemData.setValue(data.getBmi());
        itemData.setValueType(0);
        items.add(itemData);
        // Each item type from 3 to 17 appears only when the model's config reports isNeedShow for
        // that type number. getDeviceInfo must return a config for the device's mode id, otherwise
        // the calls below throw.
        FileData.ModelsBean bean = DeviceConfig.getDeviceInfo(device.getModeId());
        if (bean.isNeedShow(3)) {
            itemData = new QNScaleItemData();
            itemData.setName("body fat rate");
            itemData.setType(3);
            itemData.setValue(data.getBodyfat());
            itemData.setValueType(0);
            items.add(itemData);
        }
        if (bean.isNeedShow(4)) {
            itemData = new QNScaleItemData();
            itemData.setName("subcutaneous fat");
            itemData.setType(4);
            itemData.setValue(data.getSubfat());
            itemData.setValueType(0);
            items.add(itemData);
        }
        if (bean.isNeedShow(5)) {
            itemData = new QNScaleItemData();
            itemData.setName("visceral fat");
            itemData.setType(5);
            itemData.setValue(data.getVisfat());
            itemData.setValueType(1);
            items.add(itemData);
        }
        if (bean.isNeedShow(6)) {
            itemData = new QNScaleItemData();
            itemData.setName("body water rate");
            itemData.setType(6);
            itemData.setValue(data.getWater());
            itemData.setValueType(0);
            items.add(itemData);
        }
        if (bean.isNeedShow(7)) {
            itemData = new QNScaleItemData();
            itemData.setName("muscle rate");
            itemData.setType(7);
            itemData.setValue(data.getMuscle());
            itemData.setValueType(0);
            items.add(itemData);
        }
        if (bean.isNeedShow(8)) {
            itemData = new QNScaleItemData();
            itemData.setName("bone mass");
            itemData.setType(8);
            itemData.setValue(data.getBone());
            itemData.setValueType(0);
            items.add(itemData);
        }
        if (bean.isNeedShow(9)) {
            itemData = new QNScaleItemData();
            itemData.setName("BMR");
            itemData.setType(9);
            itemData.setValue(data.getBmr());
            itemData.setValueType(1);
            items.add(itemData);
        }
        // BV202110不上报体型
        boolean isShowBodyShape = !"BV202110".equals(DeviceConfig.deviceModel);
        if (bean.isNeedShow(10) && isShowBodyShape) {
            itemData = new QNScaleItemData();
            itemData.setName("body type");
            itemData.setType(10);
            itemData.setValue(data.getBodyShape());
            itemData.setValueType(1);
            items.add(itemData);
        }
        if (bean.isNeedShow(11)) {
            itemData = new QNScaleItemData();
            itemData.setName("protein");
            itemData.setType(11);
            itemData.setValue(data.getProtein());
            itemData.setValueType(0);
            items.add(itemData);
        }
        if (bean.isNeedShow(12)) {
            itemData = new QNScaleItemData();
            itemData.setName("lean body weight");
            itemData.setType(12);
            itemData.setValue(data.getLbm());
            itemData.setValueType(0);
            items.add(itemData);
        }
        if (bean.isNeedShow(13)) {
            itemData = new QNScaleItemData();
            itemData.setName("muscle mass");
            itemData.setType(13);
            itemData.setValue(data.getMuscleMass());
            itemData.setValueType(0);
            items.add(itemData);
        }
        if (bean.isNeedShow(14)) {
            itemData = new QNScaleItemData();
            itemData.setName("metabolic age");
            itemData.setType(14);
            itemData.setValue(data.getBodyAge());
            itemData.setValueType(1);
            items.add(itemData);
        }
        if (bean.isNeedShow(15)) {
            itemData = new QNScaleItemData();
            itemData.setName("health score");
            itemData.setType(15);
            itemData.setValue(data.getScore());
            itemData.setValueType(0);
            items.add(itemData);
        }
        // Heart rate is added when a non-negative reading exists even if the config hides it, and
        // also when the config shows it without a reading. For example, a reading of -1 with
        // isNeedShow(16) true yields an item with value 0.
        if (data.getHeartRate() >= 0 || bean.isNeedShow(16)) {
            itemData = new QNScaleItemData();
            itemData.setName("heart rate");
            itemData.setType(16);
            itemData.setValue(data.getHeartRate() >= 0 ? data.getHeartRate() : 0D);
            itemData.setValueType(1);
            items.add(itemData);
        }
        if (bean.isNeedShow(17)) {
            itemData = new QNScaleItemData();
            itemData.setName("heart index");
            itemData.setType(17);
            itemData.setValue(data.getHeartIndex());
            itemData.setValueType(0);
            items.add(itemData);
        }
        // Type 19 either recomputes the encrypted public resistances again or, without encryption,
        // adds factory items 33 and 34 built from the cloned user and raw data.
        if (bean.isNeedShow(19)) {
            if (DeviceConfig.isEncryptResistanceEnabled()) {
                BleScaleData bleScaleData = new BleScaleData();
                resistance50 = bleScaleData.calcEncryptPublicResistance(weight, data.getResistance50());
                resistance500 = bleScaleData.calcEncryptPublicResistance(weight, data.getResistance500());
            } else {
                items.add(ItemDataFactory.createItem(this.user, data, 33));
                items.add(ItemDataFactory.createItem(this.user, data, 34));
            }
        }
        // Item 32 is forced in for eight-electrode data regardless of the config.
        if (data.isEightData() || bean.isNeedShow(18)) {
            items.add(ItemDataFactory.createItem(this.user, data, 32));
        }
        // Eight-electrode readings add segmental muscle (101 to 105) and fat (106 to 110) items
        // straight from the raw data, then factory items 111 to 117.
        if (data.isEightData()) {
            itemData = new QNScaleItemData();
            itemData.setName("right upper limb muscle weight");
            itemData.setType(101);
            itemData.setValue(data.getMuscleRH());
            itemData.setValueType(0);
            items.add(itemData);

            itemData = new QNScaleItemData();
            itemData.setName("left upper limb muscle weight");
            itemData.setType(102);
            itemData.setValue(data.getMuscleLH());
            itemData.setValueType(0);
            items.add(itemData);

            itemData = new QNScaleItemData();
            itemData.setName("trunk muscle weight");
            itemData.setType(103);
            itemData.setValue(data.getMuscleT());
            itemData.setValueType(0);
            items.add(itemData);

            itemData = new QNScaleItemData();
            itemData.setName("lower right muscle weight");
            itemData.setType(104);
            itemData.setValue(data.getMuscleRF());
            itemData.setValueType(0);
            items.add(itemData);

            itemData = new QNScaleItemData();
            itemData.setName("lower left muscle weight");
            itemData.setType(105);
            itemData.setValue(data.getMuscleLF());
            itemData.setValueType(0);
            items.add(itemData);

            itemData = new QNScaleItemData();
            itemData.setName("right upper limb fat");
            itemData.setType(106);
            itemData.setValue(data.getFatRH());
            itemData.setValueType(0);
            items.add(itemData);

            itemData = new QNScaleItemData();
            itemData.setName("left upper limb fat");
            itemData.setType(107);
            itemData.setValue(data.getFatLH());
            itemData.setValueType(0);
            items.add(itemData);

            itemData = new QNScaleItemData();
            itemData.setName("trunk fat");
            itemData.setType(108);
            itemData.setValue(data.getFatT());
            itemData.setValueType(0);
            items.add(itemData);

            itemData = new QNScaleItemData();
            itemData.setName("right leg fat");
            itemData.setType(109);
            itemData.setValue(data.getFatRF());
            itemData.setValueType(0);
            items.add(itemData);

            itemData = new QNScaleItemData();
            itemData.setName("left leg fat");
            itemData.setType(110);
            itemData.setValue(data.getFatLF());
            itemData.setValueType(0);
            items.add(itemData);

            items.add(ItemDataFactory.createItem(this.user, data, 111));
            items.add(ItemDataFactory.createItem(this.user, data, 112));
            items.add(ItemDataFactory.createItem(this.user, data, 113));
            items.add(ItemDataFactory.createItem(this.user, data, 114));
            items.add(ItemDataFactory.createItem(this.user, data, 115));
            items.add(ItemDataFactory.createItem(this.user, data, 116));
            items.add(ItemDataFactory.createItem(this.user, data, 117));

        }
        // The extra factory items are added for eight-electrode data or when the model enables
        // added display. Types 22, 27, 28, 29 and 30 also receive the eight-electrode flag.
        if (data.isEightData() || bean.isAddedShow()) {
            items.add(ItemDataFactory.createItem(this.user, data, 22, data.isEightData()));
            items.add(ItemDataFactory.createItem(this.user, data, 26));
            items.add(ItemDataFactory.createItem(this.user, data, 27, data.isEightData()));
            items.add(ItemDataFactory.createItem(this.user, data, 31));
            items.add(ItemDataFactory.createItem(this.user, data, 21));
            items.add(ItemDataFactory.createItem(this.user, data, 25));
            items.add(ItemDataFactory.createItem(this.user, data, 24));
            items.add(ItemDataFactory.createItem(this.user, data, 23));
            items.add(ItemDataFactory.createItem(this.user, data, 28, data.isEightData()));
            items.add(ItemDataFactory.createItem(this.user, data, 29, data.isEightData()));
            items.add(ItemDataFactory.createItem(this.user, data, 30, data.isEightData()));
        }
        // 生成hmac
        hmac = HmacCodec.buildHmacPayload(device, data, user,
                resistance50Adjust, resistance500Adjust);
        // The hmac is built last so it sees the final resistance values and the current
        // adjustments; it uses the user argument rather than the clone.
        return this;
    }

    /**
     * Replaces the item list with a fixed set of six items: weight, BMI, body fat, lean body
     * weight, muscle mass and water. It ignores the model config and leaves weight, height,
     * resistances, hmac and the other fields unchanged.
     */
    public QNScaleData convertDataWithPhysiqueCalculation(BleScaleData data) {
        items.clear();
        QNScaleItemData itemData = new QNScaleItemData();
        itemData.setName("weight");
        itemData.setType(1);
        itemData.setValue(data.getWeight());
        itemData.setValueType(0);
        items.add(itemData);

        itemData = new QNScaleItemData();
        itemData.setName("BMI");
        itemData.setType(2);
        itemData.setValue(data.getBmi());
        itemData.setValueType(0);
        items.add(itemData);


        itemData = new QNScaleItemData();
        itemData.setName("body fat rate");
        itemData.setType(3);
        itemData.setValue(data.getBodyfat());
        itemData.setValueType(0);
        items.add(itemData);


        itemData = new QNScaleItemData();
        itemData.setName("lean body weight");
        itemData.setType(12);
        itemData.setValue(data.getLbm());
        itemData.setValueType(0);
        items.add(itemData);


        itemData = new QNScaleItemData();
        itemData.setName("muscle mass");
        itemData.setType(13);
        itemData.setValue(data.getMuscleMass());
        itemData.setValueType(0);
        items.add(itemData);

        itemData = new QNScaleItemData();
        itemData.setName("body water rate");
        itemData.setType(6);
        itemData.setValue(data.getWater());
        itemData.setValueType(0);
        items.add(itemData);


        return this;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public List<QNScaleItemData> getAllItem() {
        return items;
    }

    /**
     * Returns the first item whose type matches, or null when no item of that type was produced,
     * for example a hidden config type.
     */
    public QNScaleItemData getItem(int type) {
        for (QNScaleItemData item : items) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }


    /**
     * Never returns null: a missing type yields 0.0, so callers cannot tell an absent item from a
     * zero value; use getItem for that.
     */
    public Double getItemValue(int type) {
        double value = 0.0;
        for (QNScaleItemData item : items) {
            if (item.getType() == type) {
                value = item.getValue();
                break;
            }
        }
        return value;
    }

    public String getHmac() {
        return hmac;
    }

    public double getHeight() {
        return height;
    }

    public int getHeightMode() {
        return heightMode;
    }

    public double getWeight() {
        return weight;
    }

    public QNUser getQnUser() {
        return user;
    }

    public int getResistance50() {
        return resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    String curOriginResistances = "";

    public void setCur_origin_resistances(String originResistances) {
        this.curOriginResistances = originResistances;
    }

    /**
     * 设置阈值
     */
    public void setFatThreshold(String encryptStr, Double threshold, QNResultCallback callback) {
        // Each exit path below reports a code and message from CheckStatus through the callback,
        // so the callback must be non-null.
        if (TextUtils.isEmpty(encryptStr)) {
            QNLogger.debug(tag, "setFatThreshold,hmac 传入为空");
            CheckStatus statusObjError = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(statusObjError.getCode(), statusObjError.getMsg());
            return;
        }
        FixedResistanceAdjust fixed;
        ScaleMeasuredBean scaleMeasuredBean;
        BleUser user;
        try {
            // The first phase parses the given hmac and prepares the adjustment objects; any
            // exception here, including a malformed string or a missing earlier convertData that
            // leaves scaleData, device or user null, is reported as an illegal argument.
            HmacData hmacData = HmacCodec.parseHmacData(encryptStr);
            boolean isEightData = hmacData.getEightFlag() == 1;
            QNLogger.debug(tag, "setFatThreshold isEightHmac " + isEightData);
            // The adjustments are stored on this instance before the zero check, so a call
            // rejected below still changes the values the next hmac build will use.
            resistance50Adjust = hmacData.getResistance50Adjust();
            resistance500Adjust = hmacData.getResistance500Adjust();
            // resistance50 为0的话为非法的，八电极除外
            if (resistance50Adjust == 0 && !isEightData) {
                QNLogger.debug(tag, "hmac 上一次传入值为0");
                CheckStatus statusObjError = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(statusObjError.getCode(), statusObjError.getMsg());
                return;
            }
            // Two-electrode data only needs the two adjustments and the threshold. Eight-electrode
            // data additionally copies the ten segmental resistances, weight and timestamp carried
            // in the hmac.
            fixed = new FixedResistanceAdjust(resistance50Adjust, resistance500Adjust, threshold);
            double weight = hmacData.getWeight();
            if (isEightData) {
                double twentyRightArm = hmacData.getRes20RightArm();
                double twentyLeftArm = hmacData.getRes20LeftArm();
                double twentyTrunk = hmacData.getRes20Trunk();
                double twentyRightLeg = hmacData.getRes20RightLeg();
                double twentyLeftLeg = hmacData.getRes20LeftLeg();
                double hundredRightArm = hmacData.getRes100RightArm();
                double hundredLeftArm = hmacData.getRes100LeftArm();
                double hundredTrunk = hmacData.getRes100Trunk();
                double hundredRightLeg = hmacData.getRes100RightLeg();
                double hundredLeftLeg = hmacData.getRes100LeftLeg();
                fixed.setRightArm20(twentyRightArm);
                fixed.setLeftArm20(twentyLeftArm);
                fixed.setTrunk20(twentyTrunk);
                fixed.setRightLeg20(twentyRightLeg);
                fixed.setLeftLeg20(twentyLeftLeg);
                fixed.setRightArm100(hundredRightArm);
                fixed.setLeftArm100(hundredLeftArm);
                fixed.setTrunk100(hundredTrunk);
                fixed.setRightLeg100(hundredRightLeg);
                fixed.setLeftLeg100(hundredLeftLeg);
                fixed.setWeight(weight);
                fixed.setTimestamp(hmacData.getMeasureTime());
            }
            // The bean wraps the raw data kept from convertData, so the regeneration below updates
            // that same BleScaleData object.
            scaleMeasuredBean = new ScaleMeasuredBean();
            scaleMeasuredBean.setScaleProtocolType(getScaleProtocolType());
            scaleMeasuredBean.setData(scaleData);
            user = this.user.toBleUser(this.user, device.isUserScale());
            scaleMeasuredBean.setUser(user);
        } catch (Exception e) {
            QNLogger.debug(tag, "hmac 传入的加密字符串有错误");
            CheckStatus statusObjError = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(statusObjError.getCode(), statusObjError.getMsg());
            return;
        }
        try {
            int category = 0;
            try {
                // The category comes from this instance's own hmac, built by the previous
                // convertData, not from the argument. If parsing fails, category stays 0, which
                // selects the non-category branch.
                HmacData m = HmacCodec.parseHmacData(getHmac());
                category = m.getCategory();
            } catch (Exception e) {
                // do nothing
            }
            QNLogger.info(tag, "category: " + category);
            // Eight-electrode data is adjusted segment by segment, with category 1 choosing the
            // true flag. Other data is regenerated through the bean with the fixed adjustment.
            if (scaleData.isEightData()) {
                if (category == 1) {
                    fixed.eightElectrodesAdjustResistance(scaleMeasuredBean, true, user);
                } else {
                    fixed.eightElectrodesAdjustResistance(scaleMeasuredBean, false, user);
                }
            } else {
                scaleMeasuredBean.generate(false, fixed);
            }
            // Reconversion rebuilds items, resistances and hmac from the adjusted raw data, so the
            // new hmac carries the adjustments stored above. Only after it succeeds is OK
            // reported.
            convertData(device, scaleData, this.user);
            CheckStatus statusObjOk = CheckStatus.OK;
            callback.onResult(statusObjOk.getCode(), statusObjOk.getMsg());
        } catch (Exception e) {
            QNLogger.debug(tag, "hmac 传入的加密字符串有错误");
            CheckStatus statusObjError = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(statusObjError.getCode(), statusObjError.getMsg());
        }
    }

    public BleScaleData getBleScaleData() {
        return scaleData;
    }

    /**
     * Fed into the ScaleMeasuredBean in setFatThreshold and carried through parceling; only set
     * through the protected setter.
     */
    @Deprecated
    protected int getScaleProtocolType() {
        return scaleProtocolType;
    }

    @Deprecated
    protected void setScaleProtocolType(int scaleProtocolType) {
        this.scaleProtocolType = scaleProtocolType;
    }

    public void setNewEightModel(int newEightModel) {
        this.newEightModel = newEightModel;
    }

    public int getNewEightModel() {
        return newEightModel;
    }

    public String getBarCode() {
        return barCode;
    }

    /**
     * The bar code is only set here and is carried through parceling; the conversion methods never
     * touch it.
     */
    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        // A null time is encoded as -1, which the Parcel constructor maps back to null.
        dest.writeLong(measureTime != null ? measureTime.getTime() : -1);
        dest.writeString(hmac);
        dest.writeDouble(height);
        dest.writeInt(heightMode);
        dest.writeDouble(weight);
        dest.writeInt(resistance50);
        dest.writeInt(resistance500);
        dest.writeInt(scaleProtocolType);
        dest.writeInt(newEightModel);
        dest.writeString(barCode);
    }

}
