/*
 * Turns one BLE advertisement from a broadcast scale into a device snapshot and, when asked, into
 * a full measurement for a user. buildData classifies the scan result, fills identity fields
 * through buildBroadcast for scale types 120, 121 and 124, then decodeData reads weight, unit and
 * completion from the payload and writes the unit into the shared QNConfig. generateScaleData
 * needs a steady decoded frame and a stored scan result, and runs the calculation through
 * BleScaleData and ScaleMeasuredBean before converting to QNScaleData. syncUnit updates the shared
 * config and advertises the unit back to the scale, using the Context saved by buildData. The
 * Parcelable form carries only the plain snapshot fields.
 */
package com.qn.device.out;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ConvertUtils;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.model.BaseBroadcastData;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.utils.QNBroadcastLogger;
import com.qn.device.config.QNConfigManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import java.util.Date;

import unit.UnitConverter;
import qn.scale.helper.DeviceConfig;
import helper.QNLogger;

public class QNBleBroadcastDevice implements Parcelable {

    private final String TAG = "QNBleBroadcastDevice";

    private String mac;
    private String name;
    private String modelId;
    private String bluetoothName;
    private int rssi;
    /**
     * Boxed so it can stay null when buildData saw a scale type other than 120, 121 or 124; the
     * Parcel uses writeValue and readValue so that null survives a round trip.
     */
    private Boolean supportUnitChange;
    private int unit;
    private double weight;
    private boolean complete;
    /**
     * Taken from the payload only on a steady frame; an unsteady frame leaves the previous value
     * in place.
     */
    private int measureCode;
    /**
     * Resistance from the last steady frame; buildScaleData puts it into both 50 resistance
     * fields, and it is not written to the Parcel, so an unparcelled device holds 0.
     */
    private int resistanceValue;
    /**
     * Kept from buildData for the advertise call in syncUnit; neither this nor scanResult is
     * parcelled.
     */
    private Context context;

    /**
     * Set only by buildBroadcast; generateScaleData refuses to run while it is null, which
     * includes every instance read back from a Parcel.
     */
    private ScanResult scanResult;

    public QNBleBroadcastDevice() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected QNBleBroadcastDevice(Parcel in) {
        mac = in.readString();
        name = in.readString();
        modelId = in.readString();
        bluetoothName = in.readString();
        rssi = in.readInt();
        supportUnitChange = (Boolean) in.readValue(Boolean.class.getClassLoader());
        unit = in.readInt();
        weight = in.readDouble();
        complete = in.readByte() != 0;
        measureCode = in.readInt();
    }

    public static final Creator<QNBleBroadcastDevice> CREATOR = new Creator<QNBleBroadcastDevice>() {
        @Override
        public QNBleBroadcastDevice createFromParcel(Parcel in) {
            return new QNBleBroadcastDevice(in);
        }

        @Override
        public QNBleBroadcastDevice[] newArray(int size) {
            return new QNBleBroadcastDevice[size];
        }
    };

    /**
     * Can be called again with newer scan results: each call overwrites weight and completion,
     * while identity fields change only for types 120, 121 and 124. For any other type
     * buildBroadcast is skipped, so mac, modelId and scanResult keep earlier values (null on a
     * fresh object), yet decodeData still runs.
     */
    public void buildData(Context context, ScanResult scanResult) {
        this.context = context;
        byte[] scanBytes = scanResult.getScanRecord().getBytes();

        //获取设备类型信息
        int scaleType = ScaleBleUtils.checkScaleType(scanResult);

        //判断可以设置设备上的单位
        if (scaleType == 120) {
            buildBroadcast(scanResult, false);
        } else if (scaleType == 121 || scaleType == 124) {
            buildBroadcast(scanResult, true);
        }

        //解析数据
        decodeData(scanBytes, scaleType);
    }

    /**
     * modelId is decoded first because name is looked up from it in DeviceConfig; the Bluetooth
     * name falls back to the local name in the scan record when the system device has none.
     */
    private void buildBroadcast(ScanResult scanResult, boolean supportUnitChange) {
        this.scanResult = scanResult;
        this.mac = scanResult.getMac();
        this.modelId = ScaleBleUtils.decodeInternalModel(scanResult);
        this.name = DeviceConfig.getDeviceInfo(modelId).getModel();
        String deviceName = scanResult.getDevice().getName();
        this.bluetoothName = deviceName == null ? scanResult.getTruthLocalName() : deviceName;
        this.rssi = scanResult.getRssi();
        this.supportUnitChange = supportUnitChange;
    }


    /**
     * A null from BaseBroadcastData.buildData returns early, leaving all decoded fields and the
     * shared config unchanged. Example: an unsteady frame of 60.5 sets weight to 60.5 and complete
     * to false, while measureCode and resistanceValue keep the values of the last steady frame.
     */
    private void decodeData(byte[] scanBytes, int type) {
        BaseBroadcastData data = BaseBroadcastData.buildData(scanBytes, type);
        if (data == null) {
            return;
        }

        QNBroadcastLogger.i("decodeData 收到: " + ConvertUtils.bytes2HexString(scanBytes));

        boolean measureComplete = data.isSteady();
        unit = UnitConverter.toQNUnit(data.getUnitType());
        // Every decoded frame sets the unit (QN form) of the shared QNConfig, not just this
        // device's field; the config's other settings stay.
        QNConfig config = QNConfigManager.getInstance().getQNConfig();
        if (config == null) {
            config = new QNConfig();
        }
        config.setUnit(unit);
        QNConfigManager.getInstance().setQNConfig(config);

        weight = data.getWeight();
        if (measureComplete) {
            measureCode = data.getMeasureCode();
            resistanceValue = data.getResistanceValue();
            complete = true;
        } else {
            complete = false;
        }
    }

    /**
     * The single impedance value fills both the raw and the true 50 fields, and imp500 fills both
     * 500 fields; the method comes from DeviceConfig using modelId.
     */
    private BleScaleData buildScaleData(double weight, long measureTime, int imp50, int imp500, boolean hasMeasured) {
        BleScaleData bleScaleData = new BleScaleData();
        bleScaleData.setHasMeasured(hasMeasured);
        bleScaleData.setWeight(weight);
        bleScaleData.setMeasureTime(new Date(measureTime));
        bleScaleData.setResistance50(imp50);
        bleScaleData.setResistance500(imp500);
        bleScaleData.setTrueResistance50(imp50);
        bleScaleData.setTrueResistance500(imp500);
        bleScaleData.setMac(mac);
        bleScaleData.setMethod(DeviceConfig.getDeviceInfo(modelId).getMethod());
        return bleScaleData;
    }

    private ScaleMeasuredBean buildMeasuredBean(BleScaleData bleScaleData, BleUser bleUser) {
        ScaleMeasuredBean scaleMeasuredBean = new ScaleMeasuredBean();
        scaleMeasuredBean.setData(bleScaleData);
        scaleMeasuredBean.setUser(bleUser);
        return scaleMeasuredBean;
    }

    /**
     * 生成此次称重数据
     *
     * @param qnUser 用户
     * @return 称重数据
     */
    public QNScaleData generateScaleData(QNUser qnUser, QNResultCallback qnResultCallback) {

        // Each failed check reports through the callback and returns null; OK is sent only after
        // the data is built, so one result reaches the callback per call.
        if (qnUser == null) {
            qnResultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            QNLogger.error(TAG, "generateScaleData()," + "QNUser为null");
            return null;
        }

        if (!complete) {
            qnResultCallback.onResult(CheckStatus.ERROR_NOCOMPLETE_MEASURE.getCode(), CheckStatus.ERROR_NOCOMPLETE_MEASURE.getMsg());
            QNLogger.error(TAG, "generateScaleData()," + "未完成测量");
            return null;
        }

        // scanResult is null when buildData never matched type 120, 121 or 124, or after the
        // object came from a Parcel.
        if (scanResult == null) {
            qnResultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            QNLogger.error(TAG, "generateScaleData()," + "scanResult未获取数据");
            return null;
        }

        // Measure time is the moment of this call, not when the frame arrived; the 500 impedance
        // is fixed at 0 since decodeData reads only one resistance value.
        BleScaleData bleScaleData = buildScaleData(weight, System.currentTimeMillis(), resistanceValue, 0, false);
        BleUser bleUser = qnUser.toBleUser(qnUser, false);
        ScaleMeasuredBean scaleMeasuredBean = buildMeasuredBean(bleScaleData, bleUser);

        QNScaleData qnScaleData = new QNScaleData();

        // Built from the same scan result, so both the calculation method tested below and the
        // device handed to convertData come from this advertisement.
        QNBleDevice qnDevice = new QNBleDevice().getBleDevice(scanResult);

        BleScaleData scaleData = null;
        //如果是体重秤，只先设置体重
        if (qnDevice.getCalculateMethod() == 1) {
            // With calculation method 1 the full calculation still runs, but only weight, time,
            // mac, method and BMI are copied into a fresh BleScaleData, so every other indicator
            // keeps its default.
            scaleMeasuredBean.generate();
            BleScaleData result = scaleMeasuredBean.getData();
            BleScaleData scaleBasicData = new BleScaleData();
            scaleBasicData.setWeight(result.getWeight());
            scaleBasicData.setMeasureTime(result.getMeasureTime());
            scaleBasicData.setMac(result.getMac());
            scaleBasicData.setMethod(result.getMethod());
            scaleBasicData.setBmi(result.getBmi());
            scaleData = scaleBasicData;
            QNLogger.debug(TAG, "体重秤，其他指标均为0");
        } else {
            // For any other method the whole generated result, with every computed indicator, goes
            // to convertData.
            BleScaleData result = scaleMeasuredBean.generate().getData();
            scaleData = result;
        }

        // convertData's return replaces the empty QNScaleData created above.
        qnScaleData = qnScaleData.convertData(qnDevice, scaleData, qnUser);
        qnResultCallback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        QNLogger.info(TAG, "generateScaleData()," + "数据生成成功");
        QNLogger.debug(TAG, toString());

        return qnScaleData;
    }


    /**
     * 获取mac地址
     *
     * @return mac地址
     */
    public String getMac() {
        return mac;
    }

    /**
     * 秤的设备名称
     *
     * @return 秤的设备名称
     */
    public String getName() {
        return name;
    }


    /**
     * 获取modelId
     *
     * @return modelId
     */
    public String getModeId() {
        return modelId;
    }

    /**
     * 获取信号强度
     *
     * @return 信号强度
     */
    public int getRSSI() {
        return rssi;
    }

    /**
     * 支持修改设备单位
     *
     * @return true 支持 false 不支持
     */
    public Boolean getSupportUnitChange() {
        return supportUnitChange;
    }

    /**
     * 当前单位
     *
     * @return 当前单位
     */
    public int getUnit() {
        return unit;
    }

    /**
     * 称上体重
     *
     * @return 称上体重
     */
    public double getWeight() {
        return weight;
    }

    /**
     * 是否完成了完整测量
     *
     * @return whether weigh complete
     */
    public boolean isComplete() {
        return complete;
    }

    /**
     * 同步单位值到秤
     *
     * @param unit 单位
     */
    public void syncUnit(int unit, QNResultCallback callback) {
        QNConfig qnConfig;
        // Only unit values 0 to 3 pass; anything else reports ERROR_ILLEGAL_ARGUMENT and returns
        // without touching the config or advertising.
        if (unit == 0
                || unit == 1
                || unit == 2
                || unit == 3) {
            // supportUnitChange is set by buildData for types 120, 121 and 124; it stays null for
            // other scale types, which cannot change their unit.
            if (Boolean.TRUE.equals(supportUnitChange)) {
                qnConfig = QNConfigManager.getInstance().getQNConfig();
                if (qnConfig == null) {
                    qnConfig = new QNConfig();
                }
                // The stored config holds the QN form of the unit, as its readers expect; advertise
                // gets it in BLE form converted to the broadcast form.
                qnConfig.setUnit(unit);
                QNConfigManager.getInstance().setQNConfig(qnConfig);
                // OK is reported as soon as the config is saved, before advertising starts; the
                // advertising outcome is only logged by the callback below.
                callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
            } else {
                callback.onResult(CheckStatus.ERROR_NOSUPPORT_MODIFY.getCode(), CheckStatus.ERROR_NOSUPPORT_MODIFY.getMsg());
                QNLogger.error(TAG, "不支持修改广播秤单位");
                return;
            }
        } else {
            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            QNLogger.error(TAG, "syncUnit()," + "unit=" + unit);
            return;
        }

        // The unit read back from the config goes through two conversions, QN to BLE form and then
        // BLE to broadcast form, and is advertised with this device's mac and modelId.
        QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
            @Override
            public void onStartSuccess() {
                QNLogger.info(TAG, "AdvertiseStatusCallback()," + "设置成功");
            }

            @Override
            public void onStartFailure() {
                QNLogger.info(TAG, "AdvertiseStatusCallback()," + "设置失败");
            }
        }).advertise(context, mac, modelId, UnitTransform.bleToBroadcast(UnitConverter.toBleUnit(qnConfig.getUnit())));
        QNLogger.info(TAG, "syncUnit()," + "设置成功");
    }


    /**
     * 获取蓝牙名称
     *
     * @return 蓝牙名称
     */
    public String getBluetoothName() {
        return bluetoothName;
    }

    /**
     * 获取测量序号（仅仅在完成测量后才获取）
     *
     * @return get measurement number
     */
    public int getMeasureCode() {
        return measureCode;
    }

    @Override
    public String toString() {
        // Includes resistanceValue, which the Parcel form drops.
        return "QNBleBroadcastDevice{" +
                ", mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", modeId='" + modelId + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", RSSI=" + rssi +
                ", supportUnitChange=" + supportUnitChange +
                ", unit=" + unit +
                ", weight=" + weight +
                ", isComplete=" + complete +
                ", measureCode=" + measureCode +
                ", resistanceValue=" + resistanceValue +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must mirror the Parcel constructor; complete is stored as one byte, 1 for true and 0
     * for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeString(modelId);
        dest.writeString(bluetoothName);
        dest.writeInt(rssi);
        dest.writeValue(supportUnitChange);
        dest.writeInt(unit);
        dest.writeDouble(weight);
        dest.writeByte((byte) (complete ? 1 : 0));
        dest.writeInt(measureCode);
    }
}
