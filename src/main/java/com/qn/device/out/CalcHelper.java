/*
 * Turns an encoded hmac string into scale objects and picks the body-composition algorithm for a
 * user. buildResistancePair and createDeviceFromHmac both decode through HmacCodec.parseHmacData.
 * Both catch any exception, log it and return null, so callers must handle a null result.
 * parseEightResistance fills an EightResistanceData either from the comma list of original
 * resistances or from the decoded per-segment fields. resolveAlgorithm layers device and user
 * overrides on top of the shape/goal match.
 */
package com.qn.device.out;

import android.text.TextUtils;
import android.util.Pair;

import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.EightResistanceData;
import com.qn.device.bean.HmacData;

import java.util.Date;

import org.json.JSONException;

import helper.AlgorithmMatcher;
import qn.scale.helper.HmacCodec;
import helper.QNLogger;

public class CalcHelper {

    /**
     * The link hmac uses the comma-list path whenever it carries original resistances, while the
     * adv hmac is parsed with isFromAdv true, so it only uses the decoded fields. An empty adv
     * hmac yields a blank EightResistanceData rather than null. A malformed hmac or a short
     * resistance list in either string makes the whole pair null.
     */
    protected static Pair<EightResistanceData, EightResistanceData> buildResistancePair(String linkHmac, String advHmac) {
        try {
            EightResistanceData linkData = parseEightResistance(linkHmac, false);
            EightResistanceData advData = new EightResistanceData();
            if (!TextUtils.isEmpty(advHmac)) {
                advData = parseEightResistance(advHmac, true);
            }
            return new Pair<>(linkData, advData);
        } catch (Exception e) {
            QNLogger.debug("CalcHelper1", "getEightResistanceDataFromHmac出错  " + e);
        }
        return null;
    }

    protected static BleUser toBleUser(QNUser qnUser, Boolean isBodyIndexTrusted) {
        QNLogger.debug("CalcHelper1", "convertQNUserToBleUser", "user 为" + qnUser);
        // Conversion is left to QNUser, so a null qnUser throws NullPointerException here even
        // though the log line above accepts it.
        BleUser bleUser = qnUser.toBleUser(qnUser, isBodyIndexTrusted);
        QNLogger.debug("CalcHelper1", "convertQNUserToBleUser bleUser 为" + bleUser);
        return bleUser;
    }

    private static EightResistanceData parseEightResistance(String hmac, boolean isFromAdv) throws JSONException {
        HmacData hmacData = HmacCodec.parseHmacData(hmac);
        Double weight = hmacData.getWeight();
        // The hmac's measure time is in seconds (HmacCodec), Date takes milliseconds.
        Date date = new Date(hmacData.getMeasureTime() * 1000L);
        EightResistanceData eightResistanceData = new EightResistanceData();
        eightResistanceData.setWeight(weight);
        // Stored in seconds again, e.g. 1700000000 stays 1700000000.
        eightResistanceData.setTimestamp(date.getTime() / 1000);
        String sppData = hmacData.getOriginResistances();
        if (!TextUtils.isEmpty(sppData) && !isFromAdv) {
            // The list is read by index in the order left arm, right arm, left leg, right leg,
            // trunk for the 20 values (indexes 0-4), then the same order for the 100 values
            // (indexes 5-9). Fewer than ten entries throws ArrayIndexOutOfBoundsException and a
            // non-numeric entry throws NumberFormatException; buildResistancePair catches both.
            String[] resistance = sppData.split(",");
            eightResistanceData.setResistanceRH20(Double.parseDouble(resistance[1]));
            eightResistanceData.setResistanceLH20(Double.parseDouble(resistance[0]));
            eightResistanceData.setResistanceT20(Double.parseDouble(resistance[4]));
            eightResistanceData.setResistanceRF20(Double.parseDouble(resistance[3]));
            eightResistanceData.setResistanceLF20(Double.parseDouble(resistance[2]));
            eightResistanceData.setResistanceRH100(Double.parseDouble(resistance[6]));
            eightResistanceData.setResistanceLH100(Double.parseDouble(resistance[5]));
            eightResistanceData.setResistanceT100(Double.parseDouble(resistance[9]));
            eightResistanceData.setResistanceRF100(Double.parseDouble(resistance[8]));
            eightResistanceData.setResistanceLF100(Double.parseDouble(resistance[7]));
        } else {
            // Used for adv data, or when the hmac has no original resistance list.
            eightResistanceData.setResistanceRH20(hmacData.getRes20RightArm());
            eightResistanceData.setResistanceLH20(hmacData.getRes20LeftArm());
            eightResistanceData.setResistanceT20(hmacData.getRes20Trunk());
            eightResistanceData.setResistanceRF20(hmacData.getRes20RightLeg());
            eightResistanceData.setResistanceLF20(hmacData.getRes20LeftLeg());
            eightResistanceData.setResistanceRH100(hmacData.getRes100RightArm());
            eightResistanceData.setResistanceLH100(hmacData.getRes100LeftArm());
            eightResistanceData.setResistanceT100(hmacData.getRes100Trunk());
            eightResistanceData.setResistanceRF100(hmacData.getRes100RightLeg());
            eightResistanceData.setResistanceLF100(hmacData.getRes100LeftLeg());
        }

        return eightResistanceData;
    }

    protected static QNBleDevice createDeviceFromHmac(String hmac) {
        try {
            HmacData hmacData = HmacCodec.parseHmacData(hmac);
            int userScaleFlag = hmacData.getUserScaleFlag();
            final String modelId = hmacData.getModelId();
            String mac = hmacData.getMac();

            QNBleDevice bleDeviceModel = new QNBleDevice().initWithModeIdAndMac(modelId, mac);
            // Only category 0 marks the device as WiFi-capable. Device type is overridden only for
            // a user-scale flag of 1, and decoder type only when isNewEightScale is true;
            // otherwise both keep what initWithModeIdAndMac set.
            bleDeviceModel.setSupportWifi(hmacData.getCategory() == 0);
            if (userScaleFlag == 0x01) {
                bleDeviceModel.setDeviceType(140);
            }
            if (hmacData.isNewEightScale()) {
                bleDeviceModel.setDecoderDeviceType(152);
            }
            return bleDeviceModel;
        } catch (Exception e) {
            QNLogger.debug("CalcHelper1", "qnBleDeviceByHmac出错  " + e);
        }
        return null;
    }

    /**
     * 获取最终的算法
     */
    protected static Integer resolveAlgorithm(QNUser qnUser, QNBleDevice bleDevice) {
        // Precedence from lowest to highest is the shape/goal match, then the device method when
        // the match is 0 or 10, then device methods 8 and 12, then a valid selfhood. A match of -1
        // returns null before any override is applied, even a valid selfhood. Example: a match of
        // 3 with device method 12 and an invalid selfhood gives 1. A match of 0 with device method
        // 5 gives 5. Either case with a valid selfhood of 7 gives 7.
        int method = AlgorithmMatcher.match(qnUser.getUserShape(), qnUser.getUserGoal());
        QNLogger.debug("CalcHelper1", "getRealMethod", "体型目标匹配算法 " + method);
        QNLogger.debug("CalcHelper1", "getRealMethod", "设备算法 " + bleDevice.getCalculateMethod());
        QNLogger.debug("CalcHelper1", "getRealMethod", "isSelfhoodValid " + qnUser.isSelfhoodValid());
        QNLogger.debug("CalcHelper1", "getRealMethod", "Selfhood " + qnUser.getSelfhood());
        if (method == -1) {
            return null;
        }

        if (method == 0 || method == 10) {
            method = bleDevice.getCalculateMethod();
        }

        int deviceMethod = bleDevice.getCalculateMethod();
        if (deviceMethod == 8) {
            method = 8;
        } else if (deviceMethod == 12) {
            method = 1;
        }

        if (qnUser.isSelfhoodValid()) {
            method = qnUser.getSelfhood();
        }

        QNLogger.debug("CalcHelper1", "getRealMethod", "最终得到算法 " + method);
        return method;
    }
}
