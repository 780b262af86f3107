/*
 * Turns a Bluetooth scan result into a description of one scale and its capability flags, and
 * passes that description between Android components as a Parcelable. getBleDevice can be called
 * directly, or through buildDevice with raw advertisement bytes. It first rejects unsuitable
 * results, then fills the fields of this same instance from the scan, DeviceConfig and
 * ScaleBleUtils, or from a supplied BaseDevice, and returns this. initWithModeIdAndMac fills only
 * the address, the model and the calculation method, with no scan at all. The decoder type stored
 * during a scan drives the switch that sets deviceType and the capabilities, and it also drives
 * the later type predicates. The Parcel constructor, readFromParcel and writeToParcel must keep
 * one identical field order.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.dravanex.qnble.scanner.BleScanManager;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.utils.ConvertUtils;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.constant.ScreenState;
import com.dravanex.struct.blecenter.constant.ScreenType;
import com.dravanex.struct.slimscale.model.SlimScaleDevice;
import com.qn.device.constant.QNDisplayModuleType;
import com.qn.device.constant.QNScreenState;

import java.util.List;

import qn.scale.helper.BleScanFilter;
import qn.scale.helper.DeviceConfig;
import helper.QNLogger;

/**
 * 蓝牙搜得的设备的封装 android 底层返回的 BluetoothDevice 和 scanRecord
 */
public class QNBleDevice implements Parcelable {
    /**
     * Required by Parcelable; each instance is rebuilt through the Parcel constructor, which reads
     * the fields in the order writeToParcel writes them.
     */
    public static final Creator<QNBleDevice> CREATOR = new Creator<QNBleDevice>() {
        @Override
        public QNBleDevice createFromParcel(Parcel source) {
            return new QNBleDevice(source);
        }

        @Override
        public QNBleDevice[] newArray(int size) {
            return new QNBleDevice[size];
        }
    };
    private String mac;
    /**
     * Kept until getBleDevice or initWithModeIdAndMac replaces it with the model name that
     * DeviceConfig holds for modeId.
     */
    private String name = "Scale";
    /**
     * Replaced by the internal model code, by a fixed code for health scales, or by the
     * manufacturer prefix for decoder types 138, 139 and 144.
     */
    private String modeId = "0000";
    /**
     * Taken from the system BluetoothDevice name, with the advertised name as the fallback;
     * initWithModeIdAndMac stores the model name here instead.
     */
    private String bluetoothName;

    private int rssi;
    private boolean supportWifi;
    private boolean oneToOne;
    private boolean supportChangeUnit;
    /**
     * Set only by the switch cases for decoder types 128, 129, 131 to 134, 143 and 152, by the
     * slim-scale path, by setMaxUserNum or by a parcel.
     */
    private int maxUserNum;
    private int registeredUserNum;

    private boolean supportEightElectrodes;
    private boolean supportBleOTA;
    private int firmwareVer;
    private int hardwareVer;
    private int softwareVer;

    private boolean supportHttps;
    private boolean supportReadDeviceInfo;
    private boolean supportReadSN;
    private boolean supportUpdateIdentifyWeight;

    /**
     * 是否支持控制阻抗是否测脂肪
     */
    private boolean supportControlFatMeasurement;

    /**
     * 是否支持游客阻抗矫正
     */
    private boolean supportVisitorResistanceAdjust;

    /**
     * 是否支持覆盖阻抗
     */
    private boolean supportOverwriteResistance;

    /**
     * Switched to SIMPLE only when is18888Screen holds for the advertisement, or when a slim scale
     * reports DISPLAY_18888_1; nothing in this class sets it back to DEFAULT.
     */
    private QNDisplayModuleType displayModuleType = QNDisplayModuleType.DEFAULT; //显示模块类型
    /**
     * getBleDevice always stores a non-null state, so null appears only after reading a parcel
     * that recorded -1.
     */
    private QNScreenState screenState = QNScreenState.OPEN; //是否亮屏

    /**
     * 是否开放体龄调整接口
     */
    private boolean supportAdjustBodyAge;

    /**
     * 是否支持婴儿抱测模式
     */
    private boolean supportBabyCarryingModel;

    /**
     * 是否有蜂鸣器
     */
    private boolean supportBuzzer;

    /**
     * 该设备的计算策略
     */
    private int calculateMethod;

    /**
     * 是否使用加密的阻抗key
     */
    private boolean supportEncryptRes;

    /**
     * 解码方式
     */
    private int decoderDeviceType;

    /**
     * Set only in the default branch of the decoder-type switch, from BleScanFilter.isHealthScale,
     * or from a parcel.
     */
    private boolean supportPregnantMode;

    /**
     * Read from the advertisement only for decoder types 131 to 133.
     */
    private boolean supportBow;

    /**
     * 设备类型
     */
    private int deviceType = 100;

    /**
     * 是否可设置报警音
     */
    private boolean supportSetAlarmTone;

    /**
     * 是否可设置开始测量提示音
     */
    private boolean supportSetStartMeasureTone;

    /**
     * 是否可设置测量完成提示音
     */
    private boolean supportSetFinishMeasureTone;

    /**
     * 是否可设置达成目标提示音
     */
    private boolean supportSetReachGoalTone;

    /**
     * Non-null only when getBleDevice received a BaseDevice or a parcel carried one; isSlimScale
     * and the early return in getBleDevice depend on it.
     */
    private BaseDevice baseDevice;

    /**
     * Instances start with defaults (name "Scale", modeId "0000", deviceType 100,
     * screen OPEN, display DEFAULT) and are filled by getBleDevice or initWithModeIdAndMac.
     */
    public QNBleDevice() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; each boolean comes back
     * from a single byte, and any non-zero byte means true.
     */
    protected QNBleDevice(Parcel in) {
        this.mac = in.readString();
        this.name = in.readString();
        this.modeId = in.readString();
        this.bluetoothName = in.readString();
        this.rssi = in.readInt();
        this.supportWifi = in.readByte() != 0;
        this.oneToOne = in.readByte() != 0;
        this.supportChangeUnit = in.readByte() != 0;
        this.maxUserNum = in.readInt();
        this.registeredUserNum = in.readInt();
        this.supportEightElectrodes = in.readByte() != 0;
        this.supportBleOTA = in.readByte() != 0;
        this.firmwareVer = in.readInt();
        this.hardwareVer = in.readInt();
        this.softwareVer = in.readInt();
        this.supportHttps = in.readByte() != 0;
        this.supportReadDeviceInfo = in.readByte() != 0;
        this.supportReadSN = in.readByte() != 0;
        this.supportUpdateIdentifyWeight = in.readByte() != 0;
        this.supportControlFatMeasurement = in.readByte() != 0;
        this.supportVisitorResistanceAdjust = in.readByte() != 0;
        this.supportOverwriteResistance = in.readByte() != 0;
        // -1 marks a null enum. Any other value is an ordinal used as an index into values(), so
        // the enum constants must keep the same order on the writing side and the reading side.
        int tmpDisplayModuleType = in.readInt();
        this.displayModuleType = tmpDisplayModuleType == -1 ? null : QNDisplayModuleType.values()[tmpDisplayModuleType];
        int tmpScreenState = in.readInt();
        this.screenState = tmpScreenState == -1 ? null : QNScreenState.values()[tmpScreenState];
        this.supportAdjustBodyAge = in.readByte() != 0;
        this.supportBabyCarryingModel = in.readByte() != 0;
        this.supportEncryptRes = in.readByte() != 0;
        this.supportBuzzer = in.readByte() != 0;
        this.calculateMethod = in.readInt();
        this.decoderDeviceType = in.readInt();
        this.supportPregnantMode = in.readByte() != 0;
        this.supportBow = in.readByte() != 0;
        this.deviceType = in.readInt();
        this.supportSetAlarmTone = in.readByte() != 0;
        this.supportSetStartMeasureTone = in.readByte() != 0;
        this.supportSetFinishMeasureTone = in.readByte() != 0;
        this.supportSetReachGoalTone = in.readByte() != 0;

        // Written last and read last; BaseDevice's class loader lets the parcel locate a concrete
        // subclass such as SlimScaleDevice.
        this.baseDevice = in.readParcelable(BaseDevice.class.getClassLoader());
    }

    /**
     * 判断型号是否要过滤
     *
     * @param localName         扫描获得的广播名称
     * @param internalModelCode 内部型号
     * @return true 需要过滤
     */
    private boolean isCompatibleModel(String localName, String internalModelCode) {
        // Despite the method's name, true means the device is dropped; the first literal broadcast
        // name is dropped whatever its internal model is.
        if ("SEB-Scale".equals(localName)) {
            return true;
        }

        // A linear search of the internal model list in BleConst. A null internalModelCode never
        // matches, because equals(null) is false.
        boolean compatibleInternalModel = false;
        for (String sebInternalModel : BleConst.SEB_INTERNAL_MODEL_LIST) {
            if (sebInternalModel.equals(internalModelCode)) {
                compatibleInternalModel = true;
                break;
            }
        }
        // Example: a listed internal code advertised under the second literal name is dropped. The
        // same code under any other name is kept, and so is an unlisted code.
        if (compatibleInternalModel) {
            //使用与QN-Scale兼容的内部型号
            return "QN-Scale".equals(localName);
        }

        return false;
    }

    /**
     * Defaults to OPEN when there is no manufacturer data or when the first entry has fewer than
     * four bytes. Otherwise it maps the byte at index 3: 1 gives CLOSE, 2 gives NEW_MODE_OPEN, 3
     * gives NEW_MODE_CLOSE and any other value gives OPEN.
     */
    private QNScreenState parseScreenState(ScanRecord scanRecord) {
        QNScreenState state = QNScreenState.OPEN;
        SparseArray<byte[]> manufacturerData = scanRecord.getManufacturerSpecificData();
        if (manufacturerData == null || manufacturerData.size() <= 0) {
            return state;
        }

        // SparseArray keeps its keys sorted, so only the entry with the lowest company key is
        // examined.
        byte[] data = manufacturerData.valueAt(0);
        if (data == null || data.length <= 3) {
            return state;
        }
        //第4个字节为是否亮屏标志位
        switch (data[3]) {
            case 0x01:
                state = QNScreenState.CLOSE;
                break;
            case 0x02:
                state = QNScreenState.NEW_MODE_OPEN;
                break;
            case 0x03:
                state = QNScreenState.NEW_MODE_CLOSE;
                break;
            default:
                state = QNScreenState.OPEN;
                break;
        }
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Looked up from DeviceConfig for the model code; isWeightAlgorithm, isWeightCalculateV1 and
     * isWeightCalculateV2 compare it with 1, 8 and 12.
     */
    int getCalculateMethod() {
        return calculateMethod;
    }

    /**
     * A broadcast scale (deviceType 120) whose advertisement was of decoder type 121.
     */
    boolean isBroadcastWithHeight() {
        // Checks only the decoder type stored during a scan without a BaseDevice, or set through
        // setDecoderDeviceType; deviceType itself is not checked.
        return this.decoderDeviceType == 121;
    }

    /**
     * No field or advertisement test marks such a scale, so none is one.
     */
    boolean isLefuScale() {
        return false;
    }

    /**
     * Package-private alias of isSupportChangeUnit, reading the same field.
     */
    boolean canChangeUnit() {
        return supportChangeUnit;
    }

    public BaseDevice getBaseDevice() {
        return baseDevice;
    }

    /**
     * Overload for plain advertisements; with no BaseDevice the result always goes through the
     * decoder-type switch.
     */
    public QNBleDevice getBleDevice(ScanResult result) {
        return getBleDevice(result, null);
    }

    /**
     * Validates the scan and then fills this instance and returns it. When it returns null, every
     * field is untouched, because each rejection happens before the first assignment.
     */
    public QNBleDevice getBleDevice(ScanResult result, BaseDevice baseDevice) {
        //1. 判断是否为合法的设备
        if (!((ScaleBleUtils.isQNScale(result) || BleScanFilter.isHealthScale(result) || BleScanFilter.isScaleDevice(result) || baseDevice != null)
                && BleScanFilter.canConnectDevice(result, baseDevice))) {
            return null;
        }

        // A supplied BaseDevice's name and internal model take precedence over the values decoded
        // from the advertisement.
        String localName = baseDevice != null ? baseDevice.getBluetoothName() : result.getLocalName();
        String internalModelCode = baseDevice != null ? baseDevice.getInternalModel() : ScaleBleUtils.decodeInternalModel(result);
        //2. 判断型号是否要过滤
        if (isCompatibleModel(localName, internalModelCode)) {
            QNLogger.info("QNBleDevice", "SEB设备，需要过滤 " + result.getMac());
            return null;
        }

        // This check reads getTruthLocalName from the scan result even when a BaseDevice is
        // supplied.
        if ("Homedics-Scale".equals(result.getTruthLocalName())) {
            QNLogger.info("QNBleDevice", "Homedics-Scale，需要过滤 " + result.getMac());
            return null;
        }

        //3. 如果设置了可以连接的蓝牙名列表，则只能连接列表中的设备
        List<String> canConnectLocalNames = DeviceConfig.connectableNames;
        // An empty connectableNames list means no restriction. Otherwise the scan's getLocalName,
        // not the BaseDevice name, must appear in the list exactly.
        if (canConnectLocalNames.size() > 0 && !canConnectLocalNames.contains(result.getLocalName())) {
            QNLogger.info("QNBleDevice", "设备不在可连接的蓝牙名列表中 " + result.getMac());
            return null;
        }

        // First field write; every check above must stay free of side effects, so that a null
        // return still leaves the object unchanged.
        this.rssi = result.getRssi();
        this.mac = result.getMac();
        this.modeId = internalModelCode;
        // Health scales override the decoded model code before the DeviceConfig lookups below, so
        // their name and calculateMethod come from that fixed entry.
        if (BleScanFilter.isHealthScale(result)) {
            this.modeId = "0334";
        }
        // Both lookups use modeId as it stands here. The switch later replaces modeId with a
        // manufacturer prefix for types 138, 139 and 144, but name and calculateMethod keep the
        // values found here.
        this.calculateMethod = DeviceConfig.getDeviceInfo(this.modeId).getMethod();
        this.name = DeviceConfig.getDeviceInfo(this.modeId).getModel();
        // The system name can be null, so the advertised name is used instead.
        this.bluetoothName = result.getDevice().getName();
        if (this.bluetoothName == null) {
            this.bluetoothName = result.getTruthLocalName();
        }

        //判断是否亮屏
        if (baseDevice != null) {
            // Slim scales collapse to two states: OPEN and NEW_MODE_OPEN become OPEN, and anything
            // else, including NEW_MODE_CLOSE, becomes CLOSE. Other kinds of BaseDevice leave
            // screenState at its current value.
            if (baseDevice instanceof SlimScaleDevice) {
                ScreenState screenState = ((SlimScaleDevice) baseDevice).getScreenState();
                this.screenState = screenState == ScreenState.OPEN || screenState == ScreenState.NEW_MODE_OPEN ? QNScreenState.OPEN : QNScreenState.CLOSE;
            }
        } else {
            screenState = parseScreenState(result.getScanRecord());
        }

        // Computed on both paths but stored only when there is no BaseDevice. With one,
        // decoderDeviceType keeps its current value, which is 0 on a fresh instance, so every
        // decoder-type predicate is false.
        int scaleType = ScaleBleUtils.checkScaleType(result);
        if (baseDevice == null) {
            // Must be assigned before the switch, because the default branch calls
            // isNormalPregnantScale, which reads this field.
            this.decoderDeviceType = scaleType;
            this.supportEncryptRes = ScaleBleUtils.isUseResistanceEncrypt(result);

            if (ScaleBleUtils.is18888Screen(result)) {
                this.displayModuleType = QNDisplayModuleType.SIMPLE;
            }
        } else {
            if (baseDevice instanceof SlimScaleDevice) {
                if (((SlimScaleDevice) baseDevice).getScreenType() == ScreenType.DISPLAY_18888_1) {
                    this.displayModuleType = QNDisplayModuleType.SIMPLE;
                }
            }
        }

        // The BaseDevice path ends here and skips the decoder-type switch. A non-slim BaseDevice
        // leaves deviceType and every capability flag at its current value.
        if (baseDevice != null) {
            this.baseDevice = baseDevice;
            if (baseDevice instanceof SlimScaleDevice) {
                // Slim scales get deviceType 140, so isUserScale is true. Unit switching and
                // identify-weight updates are switched on, and the four tone options are copied
                // from the device.
                this.deviceType = 140;
                this.supportWifi = false;
                this.supportChangeUnit = true;
                this.maxUserNum = ((SlimScaleDevice) baseDevice).getTotalUserCount();
                this.registeredUserNum = ((SlimScaleDevice) baseDevice).getRegisteredUserCount();
                this.supportUpdateIdentifyWeight = true;
                this.supportSetAlarmTone = ((SlimScaleDevice) baseDevice).isSupportSetAlarmTone();
                this.supportSetStartMeasureTone = ((SlimScaleDevice) baseDevice).isSupportSetStartMeasureTone();
                this.supportSetFinishMeasureTone = ((SlimScaleDevice) baseDevice).isSupportSetFinishMeasureTone();
                this.supportSetReachGoalTone = ((SlimScaleDevice) baseDevice).isSupportSetReachGoalTone();
            }
            return this;
        }

        // Maps the decoder type to deviceType and the capability flags. Each case writes only some
        // flags, and any flag it skips keeps its earlier value, which is false or 0 on a fresh
        // instance. Example: 121 gives deviceType 120 with unit change, while 120 gives the same
        // deviceType without it.
        switch (scaleType) {
            case 120: {
                this.deviceType = 120;
                this.supportWifi = false;
                this.supportChangeUnit = false;
                break;
            }
            case 121: {
                this.deviceType = 120;
                this.supportWifi = false;
                this.supportChangeUnit = true;
                break;
            }
            case 123: {
                this.deviceType = 130;
                this.supportWifi = false;
                this.supportChangeUnit = false;
                break;
            }
            // 101 is also the value isBleKitchen tests for; here it yields deviceType 130 with
            // unit change.
            case 101: {
                this.deviceType = 130;
                this.supportWifi = false;
                this.supportChangeUnit = true;
                break;
            }
            // The only case that sets oneToOne.
            case 124: {
                this.deviceType = 120;
                this.oneToOne = true;
                this.supportWifi = false;
                this.supportChangeUnit = true;
                break;
            }
            // wsp 老协议
            case 131:
            // wsp 新协议
            case 132:
            // Shared by the old-protocol type 131 and the new-protocol types 132 and 133; every
            // capability here is read from the advertisement.
            case 133: {
                this.deviceType = 140;
                this.supportWifi = true;
                this.supportChangeUnit = true;
                // A reported total of 0 falls back to 8 users, so a total of 4 gives maxUserNum 4
                // and a total of 0 gives 8. The helper is called twice, once for the test and once
                // for the value.
                this.maxUserNum = ScaleBleUtils.getWSPToTalNumber(result) == 0 ? 8 : ScaleBleUtils.getWSPToTalNumber(result);
                this.registeredUserNum = ScaleBleUtils.getWSPRegisterNumber(result);
                this.supportBow = ScaleBleUtils.getWspSupportBow(result);
                this.supportEightElectrodes = ScaleBleUtils.isWspSupportEight(result);
                this.supportHttps = ScaleBleUtils.isWspsupportHttps(result);
                this.supportReadDeviceInfo = ScaleBleUtils.isWspSupportReadDeviceInfo(result);
                this.supportReadSN = ScaleBleUtils.isWspSupportReadSN(result);
                this.supportUpdateIdentifyWeight = ScaleBleUtils.isWspSupportIdentifyWeight(result);
                this.supportVisitorResistanceAdjust = ScaleBleUtils.isWspSupportVisitorResistanceAdjust(result);
                this.supportOverwriteResistance = ScaleBleUtils.isWspSupportOverwriteResistance(result);
                // Only a non-null result matters. When the result is null the flag is not written,
                // so it keeps its previous value.
                if (ScaleBleUtils.isWspSupportBleOTA(result) != null) {
                    this.supportBleOTA = true;
                }
                // The three version fields are filled only when OTA info can be decoded; otherwise
                // they keep their prior values, 0 on a fresh instance.
                WspOTAInfo wspOTAInfo = ScaleBleUtils.getWspOTAInfo(result);
                if (wspOTAInfo != null) {
                    this.firmwareVer = wspOTAInfo.getCurrent_firmware_version();
                    this.hardwareVer = wspOTAInfo.getHardware_model();
                    this.softwareVer = wspOTAInfo.getScaleVersion();
                }

                break;
            }
            // Types 138, 139 and 144, the same set isHeightScale tests, get deviceType 160 and
            // take modeId from the manufacturer prefix. Wi-Fi is on for 138, off for 139, and read
            // from the advertisement for 144.
            case 138: {
                this.deviceType = 160;
                this.modeId = BleScanFilter.getManufacturerPrefix(result);
                this.supportWifi = true;
                break;
            }
            case 139: {
                this.deviceType = 160;
                this.modeId = BleScanFilter.getManufacturerPrefix(result);
                this.supportWifi = false;
                break;
            }
            case 144: {
                this.deviceType = 160;
                this.modeId = BleScanFilter.getManufacturerPrefix(result);
                this.supportWifi = ScaleBleUtils.isCompatHeightScaleSupportWifi(result);
                break;
            }
            // The only case with deviceType 100 that switches eight electrodes on.
            case 127: {
                this.deviceType = 100;
                this.supportWifi = false;
                this.supportChangeUnit = true;
                this.supportEightElectrodes = true;
                break;
            }
            // These three types and the 134/152 pair are the isVaScale types; they read user
            // counts and options through the VA helpers.
            case 128:
            case 143:
            case 129: {
                this.deviceType = 140;
                this.supportWifi = false;
                this.supportChangeUnit = true;
                this.maxUserNum = ScaleBleUtils.getVAToTalNumber(result);
                this.registeredUserNum = ScaleBleUtils.getVARegisterNumber(result);
                this.supportAdjustBodyAge = ScaleBleUtils.isSupportChangeScaleBodyAge(result);
                this.supportBabyCarryingModel = ScaleBleUtils.isVaSupportBabyMeasure(result);
                this.supportBuzzer = ScaleBleUtils.isVaSupportBuzzer(result);
                break;
            }
            // Differs from the group above by always switching on eight electrodes and visitor
            // resistance adjustment; 152 is also the type isKalmanScale tests for.
            case 134:
            case 152: {
                this.deviceType = 140;
                this.supportWifi = false;
                this.supportChangeUnit = true;
                this.maxUserNum = ScaleBleUtils.getVAToTalNumber(result);
                this.registeredUserNum = ScaleBleUtils.getVARegisterNumber(result);
                this.supportEightElectrodes = true;
                this.supportVisitorResistanceAdjust = true;
                this.supportAdjustBodyAge = ScaleBleUtils.isSupportChangeScaleBodyAge(result);
                this.supportBabyCarryingModel = ScaleBleUtils.isVaSupportBabyMeasure(result);
                this.supportBuzzer = ScaleBleUtils.isVaSupportBuzzer(result);
                break;
            }
            // Any other type, for example 130 or 135, gets deviceType 100, and only 130 switches
            // Wi-Fi on. For 135 or 142, isNormalPregnantScale sees the decoderDeviceType stored
            // above, so supportControlFatMeasurement becomes true.
            default:
                this.deviceType = 100;
                this.supportWifi = scaleType == 130;
                this.supportChangeUnit = true;
                this.supportPregnantMode = BleScanFilter.isHealthScale(result);
                this.supportControlFatMeasurement = isNormalPregnantScale();
                break;
        }
        return this;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Null only when restored from a parcel that recorded -1.
     */
    public QNDisplayModuleType getDisplayModuleType() {
        return this.displayModuleType;
    }

    public int getFirmwareVer() {
        return firmwareVer;
    }

    public int getHardwareVer() {
        return hardwareVer;
    }

    /**
     * Null until getBleDevice succeeds or initWithModeIdAndMac runs.
     */
    public String getMac() {
        return mac;
    }

    public int getMaxUserNum() {
        return maxUserNum;
    }

    public String getModeId() {
        return modeId;
    }

    public String getName() {
        return name;
    }

    public boolean getOneToOne() {
        return oneToOne;
    }

    public int getRegisteredUserNum() {
        return registeredUserNum;
    }

    public int getRssi() {
        return rssi;
    }

    public QNScreenState getScreenState() {
        return screenState;
    }

    public int getSoftwareVer() {
        return softwareVer;
    }

    /**
     * Tests the decoder type, not deviceType; such a device built from a scan has deviceType 130.
     */
    public boolean isBleKitchen() {
        return this.decoderDeviceType == 101;
    }

    /**
     * Matches exactly the switch cases that assign deviceType 160.
     */
    public boolean isHeightScale() {
        return this.decoderDeviceType == 138
                || this.decoderDeviceType == 139
                || this.decoderDeviceType == 144;
    }

    /**
     * 152 also satisfies isVaScale, so both predicates can be true for the same device.
     */
    public boolean isKalmanScale() {
        return this.decoderDeviceType == 152;
    }

    /**
     * Together with isOldWspScale, covers the three types of the WSP case that assigns deviceType
     * 140.
     */
    public boolean isNewWspScale() {
        return decoderDeviceType == 132 || decoderDeviceType == 133;
    }

    /**
     * getBleDevice calls this inside its default branch after storing decoderDeviceType, so there
     * it reflects the current scan.
     */
    public boolean isNormalPregnantScale() {
        return decoderDeviceType == 135 || decoderDeviceType == 142;
    }

    public boolean isOldWspScale() {
        return decoderDeviceType == 131;
    }

    /**
     * Reads the same field as getOneToOne; true only after decoder type 124 or when restored from
     * a parcel.
     */
    public boolean isOneToOne() {
        return oneToOne;
    }

    /**
     * Relies on the library type reported by the BaseDevice, not on the instanceof SlimScaleDevice
     * checks used in getBleDevice.
     */
    public boolean isSlimScale() {
        return baseDevice != null && baseDevice.getLibDeviceType() == LibraryDeviceType.SLIM_SCALE;
    }

    public boolean isSupportAdjustBodyAge() {
        return supportAdjustBodyAge;
    }

    public boolean isSupportBabyCarryingModel() {
        return supportBabyCarryingModel;
    }

    public boolean isSupportBleOTA() {
        return supportBleOTA;
    }

    public boolean isSupportBuzzer() {
        return supportBuzzer;
    }

    public boolean isSupportChangeUnit() {
        return supportChangeUnit;
    }

    public boolean isSupportControlFatMeasurement() {
        return supportControlFatMeasurement;
    }

    public boolean isSupportEightElectrodes() {
        return supportEightElectrodes;
    }

    public boolean isSupportEncryptRes() {
        return supportEncryptRes;
    }

    public boolean isSupportHttps() {
        return supportHttps;
    }

    public boolean isSupportOverwriteResistance() {
        return supportOverwriteResistance;
    }

    public boolean isSupportReadDeviceInfo() {
        return supportReadDeviceInfo;
    }

    public boolean isSupportReadSN() {
        return supportReadSN;
    }

    public boolean isSupportSetAlarmTone() {
        return supportSetAlarmTone;
    }

    public boolean isSupportSetFinishMeasureTone() {
        return supportSetFinishMeasureTone;
    }

    public boolean isSupportSetReachGoalTone() {
        return supportSetReachGoalTone;
    }

    public boolean isSupportSetStartMeasureTone() {
        return supportSetStartMeasureTone;
    }

    public boolean isSupportUpdateIdentifyWeight() {
        return supportUpdateIdentifyWeight;
    }

    public boolean isSupportWifi() {
        return supportWifi;
    }

    /**
     * True for slim scales and for decoder types 128, 129, 131 to 134, 143 and 152, after
     * setDeviceType(140), or when restored from a parcel.
     */
    public boolean isUserScale() {
        return deviceType == 140;
    }

    /**
     * Lists exactly the decoder types of the two VA cases in the switch.
     */
    public boolean isVaScale() {
        return decoderDeviceType == 128
                || decoderDeviceType == 129
                || decoderDeviceType == 134
                || decoderDeviceType == 152
                || decoderDeviceType == 143;
    }

    /**
     * Any calculateMethod other than 1, 8 or 12 makes all three of these predicates false.
     */
    public boolean isWeightAlgorithm() {
        return this.calculateMethod == 1;
    }

    public boolean isWeightCalculateV1() {
        return this.calculateMethod == 8;
    }

    public boolean isWeightCalculateV2() {
        return this.calculateMethod == 12;
    }

    boolean isSupportPregnantMode() {
        return this.supportPregnantMode;
    }

    /**
     * The raw decoder type behind every type predicate. It stays 0 for an instance built from a
     * BaseDevice or through initWithModeIdAndMac, unless setDecoderDeviceType is called.
     */
    protected int getDecoderDeviceType() {
        return this.decoderDeviceType;
    }

    /**
     * Parses raw advertisement bytes into a ScanResult and hands it to getBleDevice. It returns
     * null when parsing fails or the scan fails the scale and connectable checks. getBleDevice
     * then runs its own, separate checks with no BaseDevice.
     */
    QNBleDevice buildDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecordBytes) {
        ScanRecord scanRecord = ScanRecord.parseFromBytes(scanRecordBytes);
        if (scanRecord == null) {
            QNLogger.error("QNBleDevice", "buildDevice--scanRecord为null");
            return null;
        }
        // The hex dump here and the rejection log below are both skipped when the BleScanManager
        // app-id check returns true.
        if (!BleScanManager.isRenphoAppId()) {
            QNLogger.debug("QNBleDevice", "buildDevice--广播数据：" + ConvertUtils.bytes2HexString(scanRecordBytes));
        }
        ScanResult scanResult = new ScanResult(bluetoothDevice, scanRecord, rssi, null);
        if ((ScaleBleUtils.isQNScale(scanResult) || BleScanFilter.isHealthScale(scanResult) || BleScanFilter.isScaleDevice(scanResult))
                && BleScanFilter.isConnectableScale(scanResult)) {
            QNLogger.debug("QNBleDevice", "buildDevice 传入scanResult " + scanResult);
            return getBleDevice(scanResult);
        } else {
            if (!BleScanManager.isRenphoAppId()) {
                QNLogger.debug("QNBleDevice", "buildDevice--scanRecord不是SDK匹配的设备");
            }
            return null;
        }
    }

    /**
     * Fills an instance without a scan. It stores the given address and model code, copies the
     * DeviceConfig model name into both name and bluetoothName, and takes the calculation method
     * from the same entry. Every other field keeps its current value, so on a fresh instance no
     * capability is set and deviceType stays 100.
     */
    protected QNBleDevice initWithModeIdAndMac(String modeId, String mac) {
        this.mac = mac;
        this.modeId = modeId;
        this.name = DeviceConfig.getDeviceInfo(modeId).getModel();
        this.bluetoothName = DeviceConfig.getDeviceInfo(this.modeId).getModel();
        this.calculateMethod = DeviceConfig.getDeviceInfo(this.modeId).getMethod();
        return this;
    }

    /**
     * Refills an existing instance in the same field order as the Parcel constructor. Any change
     * to writeToParcel must be copied into both readers, or every later field is read from the
     * wrong position.
     */
    public void readFromParcel(Parcel source) {
        this.mac = source.readString();
        this.name = source.readString();
        this.modeId = source.readString();
        this.bluetoothName = source.readString();
        this.rssi = source.readInt();
        this.supportWifi = source.readByte() != 0;
        this.oneToOne = source.readByte() != 0;
        this.supportChangeUnit = source.readByte() != 0;
        this.maxUserNum = source.readInt();
        this.registeredUserNum = source.readInt();
        this.supportEightElectrodes = source.readByte() != 0;
        this.supportBleOTA = source.readByte() != 0;
        this.firmwareVer = source.readInt();
        this.hardwareVer = source.readInt();
        this.softwareVer = source.readInt();
        this.supportHttps = source.readByte() != 0;
        this.supportReadDeviceInfo = source.readByte() != 0;
        this.supportReadSN = source.readByte() != 0;
        this.supportUpdateIdentifyWeight = source.readByte() != 0;
        this.supportControlFatMeasurement = source.readByte() != 0;
        this.supportVisitorResistanceAdjust = source.readByte() != 0;
        this.supportOverwriteResistance = source.readByte() != 0;
        int tmpDisplayModuleType = source.readInt();
        this.displayModuleType = tmpDisplayModuleType == -1 ? null : QNDisplayModuleType.values()[tmpDisplayModuleType];
        int tmpScreenState = source.readInt();
        this.screenState = tmpScreenState == -1 ? null : QNScreenState.values()[tmpScreenState];
        this.supportAdjustBodyAge = source.readByte() != 0;
        this.supportBabyCarryingModel = source.readByte() != 0;
        this.supportEncryptRes = source.readByte() != 0;
        this.supportBuzzer = source.readByte() != 0;
        this.calculateMethod = source.readInt();
        this.decoderDeviceType = source.readInt();
        this.supportPregnantMode = source.readByte() != 0;
        this.supportBow = source.readByte() != 0;
        this.deviceType = source.readInt();
        this.supportSetAlarmTone = source.readByte() != 0;
        this.supportSetStartMeasureTone = source.readByte() != 0;
        this.supportSetFinishMeasureTone = source.readByte() != 0;
        this.supportSetReachGoalTone = source.readByte() != 0;

        this.baseDevice = source.readParcelable(BaseDevice.class.getClassLoader());
    }

    /**
     * Changes only what the type predicates return; capability flags that getBleDevice already set
     * are not recomputed.
     */
    public void setDecoderDeviceType(int decoderDeviceType) {
        this.decoderDeviceType = decoderDeviceType;
    }

    /**
     * Also changes isUserScale, which tests for 140.
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setMaxUserNum(int maxUserNum) {
        this.maxUserNum = maxUserNum;
    }

    public void setRegisteredUserNum(int registeredUserNum) {
        this.registeredUserNum = registeredUserNum;
    }

    public void setSupportControlFatMeasurement(boolean supportControlFatMeasurement) {
        this.supportControlFatMeasurement = supportControlFatMeasurement;
    }

    public void setSupportEightElectrodes(boolean supportEightElectrodes) {
        this.supportEightElectrodes = supportEightElectrodes;
    }

    public void setSupportOverwriteResistance(boolean supportOverwriteResistance) {
        this.supportOverwriteResistance = supportOverwriteResistance;
    }

    public void setSupportReadDeviceInfo(boolean supportReadDeviceInfo) {
        this.supportReadDeviceInfo = supportReadDeviceInfo;
    }

    public void setSupportUpdateIdentifyWeight(boolean supportUpdateIdentifyWeight) {
        this.supportUpdateIdentifyWeight = supportUpdateIdentifyWeight;
    }

    public void setSupportWifi(boolean supportWifi) {
        this.supportWifi = supportWifi;
    }

    /**
     * True for decoder types 131 to 133 when the advertisement reports it, always true for 134 and
     * 152, or restored from a parcel.
     */
    protected boolean isSupportVisitorResistanceAdjust() {
        return supportVisitorResistanceAdjust;
    }

    /**
     * Each boolean becomes one byte, 1 or 0, and the two enums become ordinals, with -1 for null.
     * The Parcel constructor and readFromParcel read them back in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mac);
        dest.writeString(this.name);
        dest.writeString(this.modeId);
        dest.writeString(this.bluetoothName);
        dest.writeInt(this.rssi);
        dest.writeByte(this.supportWifi ? (byte) 1 : (byte) 0);
        dest.writeByte(this.oneToOne ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportChangeUnit ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxUserNum);
        dest.writeInt(this.registeredUserNum);
        dest.writeByte(this.supportEightElectrodes ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportBleOTA ? (byte) 1 : (byte) 0);
        dest.writeInt(this.firmwareVer);
        dest.writeInt(this.hardwareVer);
        dest.writeInt(this.softwareVer);
        dest.writeByte(this.supportHttps ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportReadDeviceInfo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportReadSN ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportUpdateIdentifyWeight ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportControlFatMeasurement ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportVisitorResistanceAdjust ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportOverwriteResistance ? (byte) 1 : (byte) 0);
        dest.writeInt(displayModuleType == null ? -1 : displayModuleType.ordinal());
        dest.writeInt(screenState == null ? -1 : screenState.ordinal());
        dest.writeByte(this.supportAdjustBodyAge ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportBabyCarryingModel ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportEncryptRes ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportBuzzer ? (byte) 1 : (byte) 0);
        dest.writeInt(this.calculateMethod);
        dest.writeInt(this.decoderDeviceType);
        dest.writeByte(this.supportPregnantMode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportBow ? (byte) 1 : (byte) 0);
        dest.writeInt(this.deviceType);
        dest.writeByte(this.supportSetAlarmTone ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportSetStartMeasureTone ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportSetFinishMeasureTone ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportSetReachGoalTone ? (byte) 1 : (byte) 0);

        // Passes the same flags through; both readers restore it with BaseDevice's class loader.
        dest.writeParcelable(baseDevice, flags);
    }

    /**
     * Package-private; true only for decoder types 131 to 133 whose advertisement reports it, or
     * when restored from a parcel.
     */
    boolean isSupportBow() {
        return this.supportBow;
    }
}
