// Stand-in for the scale SDK's device-link layer (advertisement decoder; Bluetooth hardware and the
// vendor's device library can't be had). No file tells the vendor's byte layout, so the stand-in
// scales (StandInScale builds them) advertise this one, and it is decoded here for real.
//
// Manufacturer-specific data (AD type 0xFF), company id 0xFFFF (the id the Bluetooth SIG keeps for
// tests), value of FRAME_LENGTH (17) bytes; index = byte of the value after the company id:
//   0-1   internal model, big-endian, read as 4 hex digits ("04E4"); height scales: the same two
//         bytes are their manufacturer prefix (BleScanFilter.getManufacturerPrefix)
//   2     scale type (decoder type): 101/123 kitchen, 120/121/124 broadcast (121: unit settable,
//         124: one-to-one), 127 eight-electrode, 128/129/143 VA, 134/152 VA eight-electrode
//         (152 Kalman), 131 old WSP, 132/133 new WSP, 138/139/144 height scale, 130 Wi-Fi scale,
//         146 slim scale (TYPE_SLIM, reported by the BLE library as a SlimScaleDevice), 147 tape
//         ruler (TYPE_TAPE), anything else a plain BLE scale
//   3     screen: 0 on, 1 off, 2 new-mode on, 3 new-mode off (read by QNBleDevice)
//   4-5   capability flags, little-endian 16 bits, the FLAG_* constants below
//   6     user slots: high nibble total, low nibble registered (VA and WSP scales)
//   7-9   firmware version, hardware model, scale (software) version
//   10-16 the weighing, read by BaseBroadcastData for broadcast scales (zero on others):
//         10 unit (BLE form: 1 kg, 2 lb, 4 jin, 8 st:lb, 16 st), 11 status (bit 0 steady),
//         12-13 weight in 0.01 kg, big-endian, 14-15 impedance in ohm, big-endian, 16 measure code
package com.dravanex.scale.utils;

import android.util.SparseArray;

import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.model.WspOTAInfo;

public final class ScaleBleUtils {
    public static final int COMPANY_ID = 0xFFFF;
    public static final int FRAME_LENGTH = 17;
    public static final int TYPE_SLIM = 146;
    public static final int TYPE_TAPE = 147;

    public static final int FLAG_RESISTANCE_ENCRYPT = 1;
    public static final int FLAG_SCREEN_18888 = 1 << 1;
    public static final int FLAG_WIFI = 1 << 2;
    public static final int FLAG_EIGHT_ELECTRODES = 1 << 3;
    public static final int FLAG_HTTPS = 1 << 4;
    public static final int FLAG_READ_DEVICE_INFO = 1 << 5;
    public static final int FLAG_READ_SN = 1 << 6;
    public static final int FLAG_IDENTIFY_WEIGHT = 1 << 7;
    public static final int FLAG_VISITOR_RESISTANCE_ADJUST = 1 << 8;
    public static final int FLAG_OVERWRITE_RESISTANCE = 1 << 9;
    public static final int FLAG_BOW = 1 << 10;
    public static final int FLAG_BLE_OTA = 1 << 11;
    public static final int FLAG_BODY_AGE = 1 << 12;
    public static final int FLAG_BABY_MEASURE = 1 << 13;
    public static final int FLAG_BUZZER = 1 << 14;

    private ScaleBleUtils() {
    }

    /** The stand-in scale frame of an advertisement, null when it carries none. */
    public static byte[] frame(ScanRecord record) {
        SparseArray<byte[]> data = record == null ? null : record.getManufacturerSpecificData();
        byte[] frame = data == null ? null : data.get(COMPANY_ID);
        return frame != null && frame.length >= FRAME_LENGTH ? frame : null;
    }

    private static byte[] frame(ScanResult result) {
        return result == null ? null : frame(result.getScanRecord());
    }

    private static int u8(ScanResult result, int index) {
        byte[] frame = frame(result);
        return frame == null ? 0 : frame[index] & 0xFF;
    }

    private static boolean flag(ScanResult result, int flag) {
        return ((u8(result, 4) | u8(result, 5) << 8) & flag) != 0;
    }

    public static boolean isQNScale(ScanResult result) {
        return frame(result) != null;
    }

    /** "0000" when the advertisement carries no frame. */
    public static String decodeInternalModel(ScanResult result) {
        return String.format("%02X%02X", u8(result, 0), u8(result, 1));
    }

    /** 0 when the advertisement carries no frame. */
    public static int checkScaleType(ScanResult result) {
        return u8(result, 2);
    }

    /** The height-scale type (138, 139, 144), -1 for any other device. */
    public static int getHeightScaleType(ScanResult result) {
        int type = checkScaleType(result);
        return type == 138 || type == 139 || type == 144 ? type : -1;
    }

    public static boolean isKalmanEightScale(int method) {
        return method == 152;
    }

    public static boolean isUseResistanceEncrypt(ScanResult result) {
        return flag(result, FLAG_RESISTANCE_ENCRYPT);
    }

    public static boolean is18888Screen(ScanResult result) {
        return flag(result, FLAG_SCREEN_18888);
    }

    public static boolean isCompatHeightScaleSupportWifi(ScanResult result) {
        return flag(result, FLAG_WIFI);
    }

    public static int getWSPToTalNumber(ScanResult result) {
        return u8(result, 6) >> 4;
    }

    public static int getWSPRegisterNumber(ScanResult result) {
        return u8(result, 6) & 0x0F;
    }

    public static int getVAToTalNumber(ScanResult result) {
        return getWSPToTalNumber(result);
    }

    public static int getVARegisterNumber(ScanResult result) {
        return getWSPRegisterNumber(result);
    }

    public static boolean getWspSupportBow(ScanResult result) {
        return flag(result, FLAG_BOW);
    }

    public static boolean isWspSupportEight(ScanResult result) {
        return flag(result, FLAG_EIGHT_ELECTRODES);
    }

    public static boolean isWspsupportHttps(ScanResult result) {
        return flag(result, FLAG_HTTPS);
    }

    public static boolean isWspSupportReadDeviceInfo(ScanResult result) {
        return flag(result, FLAG_READ_DEVICE_INFO);
    }

    public static boolean isWspSupportReadSN(ScanResult result) {
        return flag(result, FLAG_READ_SN);
    }

    public static boolean isWspSupportIdentifyWeight(ScanResult result) {
        return flag(result, FLAG_IDENTIFY_WEIGHT);
    }

    public static boolean isWspSupportVisitorResistanceAdjust(ScanResult result) {
        return flag(result, FLAG_VISITOR_RESISTANCE_ADJUST);
    }

    public static boolean isWspSupportOverwriteResistance(ScanResult result) {
        return flag(result, FLAG_OVERWRITE_RESISTANCE);
    }

    /** TRUE when the scale takes firmware over BLE, null when it does not. */
    public static Boolean isWspSupportBleOTA(ScanResult result) {
        return flag(result, FLAG_BLE_OTA) ? Boolean.TRUE : null;
    }

    /** The versions the scale advertises, null when the advertisement carries no frame. */
    public static WspOTAInfo getWspOTAInfo(ScanResult result) {
        if (!isQNScale(result)) {
            return null;
        }
        WspOTAInfo info = new WspOTAInfo();
        info.setCurrent_firmware_version(u8(result, 7));
        info.setHardware_model(u8(result, 8));
        info.setScaleVersion(u8(result, 9));
        return info;
    }

    public static boolean isSupportChangeScaleBodyAge(ScanResult result) {
        return flag(result, FLAG_BODY_AGE);
    }

    public static boolean isVaSupportBabyMeasure(ScanResult result) {
        return flag(result, FLAG_BABY_MEASURE);
    }

    public static boolean isVaSupportBuzzer(ScanResult result) {
        return flag(result, FLAG_BUZZER);
    }
}
