/*
 * Converts scale measurements to and from a packed text token. buildHmacPayload collects weight,
 * resistances, device flags and user data into a JSON object and nests SDK and user fields under
 * "other_params". It returns YLPacker.pack of the JSON text. parseHmacData reverses this:
 * YLPacker.unpack, a JSON parse, then each key read with a default into HmacData and its
 * OtherParams. parseMeasureTime uses the presence of "other_params" to tell the two token layouts
 * apart, because that changes how measure_time is stored.
 */
package qn.scale.helper;

import com.dravanex.qnble.scanner.BleScanManager;
import com.dravanex.scale.model.BleScaleData;
import com.qn.device.bean.HmacData;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNUser;
import com.yl.pack.YLPacker;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import helper.QNLogger;

public class HmacCodec extends BaseHmac {


    public static HmacData parseHmacData(String hmac) throws JSONException {
        // Throws JSONException if the unpacked text is not a JSON object; after that, missing keys
        // never throw: strings become "", ints and longs 0, doubles the explicit 0.
        JSONObject jsonObjData = new JSONObject(YLPacker.unpack(hmac));
        String mac = jsonObjData.optString("mac");
        String bleName = jsonObjData.optString("ble_name");
        String modelId = jsonObjData.optString("model_id");
        // Keys that buildHmacPayload skips when the device was null (ble_name, model_id,
        // eight_flag, category, user_scale_flag) come back as "" or 0.
        int eightFlag = jsonObjData.optInt("eight_flag");
        int category = jsonObjData.optInt("category");
        int userScaleFlag = jsonObjData.optInt("user_scale_flag");

        double weight = jsonObjData.optDouble("weight", 0);
        long measureTime = parseMeasureTime(jsonObjData);

        String measureTimeFormat = jsonObjData.optString("measure_time_format");
        int heartRate = jsonObjData.optInt("heart_rate");
        double stature = jsonObjData.optDouble("stature", 0);
        // bmi is only written when height was above zero, so a missing value reads as 0.
        double bmi = jsonObjData.optDouble("bmi", 0);
        double bodyFatRate = jsonObjData.optDouble("body_fat_rate", 0);
        int method = jsonObjData.optInt("method");
        int trueResistance50 = jsonObjData.optInt("resistance_50");
        int trueResistance500 = jsonObjData.optInt("resistance_500");
        // The res20/res100, origin_resistances and kalman keys exist only for eight-electrode
        // data; otherwise these read as 0 or "".
        double res20LeftArm = jsonObjData.optDouble("res20_left_arm", 0);
        double res20LeftLeg = jsonObjData.optDouble("res20_left_leg", 0);
        double res20RightArm = jsonObjData.optDouble("res20_right_arm", 0);
        double res20RightLeg = jsonObjData.optDouble("res20_right_leg", 0);
        double res20Trunk = jsonObjData.optDouble("res20_trunk", 0);
        double res100LeftArm = jsonObjData.optDouble("res100_left_arm", 0);
        double res100LeftLeg = jsonObjData.optDouble("res100_left_leg", 0);
        double res100RightArm = jsonObjData.optDouble("res100_right_arm", 0);
        double res100RightLeg = jsonObjData.optDouble("res100_right_leg", 0);
        double res100Trunk = jsonObjData.optDouble("res100_trunk", 0);
        int resistance50Adjust = jsonObjData.optInt("resistance_50_adjust");
        int resistance500Adjust = jsonObjData.optInt("resistance_500_adjust");
        int lastResistance50Adjust = jsonObjData.optInt("last_resistance_50_adjust");
        int lastResistance500Adjust = jsonObjData.optInt("last_resistance_500_adjust");
        String originResistances = jsonObjData.optString("origin_resistances");
        String kalman = jsonObjData.optString("kalman");
        // buildHmacPayload writes these under "other_params"; an hmac without it carries them at the top.
        JSONObject other = jsonObjData.has("other_params") ? jsonObjData.getJSONObject("other_params") : jsonObjData;
        int platform = other.optInt("platform");
        String sdkVersion = other.optString("sdk_version");
        String appId = other.optString("app_id");
        String ruleVersion = other.optString("rule_version");
        long bodyIndexFlag = other.optLong("body_index_flag");
        int addedIndexFlag = other.optInt("added_index_flag");
        String gender = other.optString("gender");
        int age = other.optInt("age");
        double userHeight = other.optDouble("user_height", 0);
        int sportMode = other.optInt("sport_mode");
        String algorithmVersion = other.optString("algorithm_version");

        HmacData.OtherParams otherParams = new HmacData.OtherParams(platform, sdkVersion, appId, ruleVersion, bodyIndexFlag, addedIndexFlag, gender, age, userHeight, sportMode, algorithmVersion);
        HmacData hmacData = new HmacData(mac, bleName, modelId, eightFlag, category, userScaleFlag, weight, measureTime, measureTimeFormat, heartRate, stature,
                bmi, bodyFatRate, method, trueResistance50, trueResistance500, res20LeftArm, res20LeftLeg, res20RightArm, res20RightLeg, res20Trunk, res100LeftArm,
                res100LeftLeg, res100RightArm, res100RightLeg, res100Trunk, resistance50Adjust, resistance500Adjust, lastResistance50Adjust, lastResistance500Adjust,
                originResistances, kalman, otherParams);
        return hmacData;
    }

    private static Long parseMeasureTime(JSONObject object) {
        // 0 is returned when measure_time is missing or unparsable; the exception is logged, not
        // thrown.
        long measureTime = 0L;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Tokens with "other_params" carry measure_time as epoch seconds. Flat tokens carry a
            // "yyyy-MM-dd HH:mm:ss" string, parsed in the default time zone and cut to seconds:
            // "1970-01-01 00:00:10" in UTC gives 10.
            if (object.has("other_params")) {
                measureTime = object.getLong("measure_time");
            } else {
                measureTime = format.parse(object.getString("measure_time")).getTime() / 1000;
            }
        } catch (Exception e) {
            QNLogger.info("QNHmacUtils", "measure_time Exception: " + e.toString());
        }
        return measureTime;
    }


    /**
     * scaleData is used before the try block, so it must not be null. A JSON failure returns
     * "" rather than null.
     */
    public static String buildHmacPayload(QNBleDevice device, BleScaleData scaleData, QNUser qnUser, int last50, int last500) {

        boolean eightData = scaleData.isEightData();
        // haveHeight gates bmi: with height 0 the bmi key is left out, not written as 0.
        boolean haveHeight = scaleData.getHeight() > 0;
        JSONObject dataObject = new JSONObject();

        try {
            dataObject.put("mac", scaleData.getMac());
            if (device != null) {
                dataObject.put("ble_name", device.getBluetoothName());
                dataObject.put("model_id", device.getModeId());
                // category is 1 for a device without Wi-Fi support and 0 for one with it.
                dataObject.put("category", !device.isSupportWifi() ? 1 : 0);
                dataObject.put("user_scale_flag", device.isUserScale() ? 1 : 0);
                // eight_flag ends as 0 for non-eight data, 1 for eight-electrode data, and 2 when
                // the scale is also a Kalman scale; the second put overwrites the first.
                if (eightData) {
                    dataObject.put("eight_flag", 1);
                    if (device.isKalmanScale()) {
                        dataObject.put("eight_flag", 2);
                    }
                } else {
                    dataObject.put("eight_flag", 0);
                }
            }

            dataObject.put("weight", scaleData.getWeight());
            // Integer division cuts milliseconds to whole seconds, e.g. 1700000000999 becomes
            // 1700000000, the numeric form parseMeasureTime expects when other_params is present.
            dataObject.put("measure_time", scaleData.getMeasureTime().getTime() / 1000);
            // This display string is copied back as is by parseHmacData and never used to compute
            // the time value.
            dataObject.put("measure_time_format", DateUtils.formatMeasureTime(scaleData.getMeasureTime()));
            dataObject.put("heart_rate", scaleData.getHeartRate());
            dataObject.put("stature", scaleData.getHeight());

            if (haveHeight) {
                dataObject.put("bmi", scaleData.getBmi());
            }

            dataObject.put("body_fat_rate", scaleData.getBodyfat());
            dataObject.put("method", scaleData.getMethod());
            dataObject.put("resistance_50", scaleData.getTrueResistance50());
            dataObject.put("resistance_500", scaleData.getTrueResistance500());
            // getResistance50/500 go under the _adjust keys while getTrueResistance50/500 go under
            // resistance_50/500; last50 and last500 are stored exactly as the caller passes them.
            dataObject.put("resistance_50_adjust", scaleData.getResistance50());
            dataObject.put("resistance_500_adjust", scaleData.getResistance500());
            dataObject.put("last_resistance_50_adjust", last50);
            dataObject.put("last_resistance_500_adjust", last500);

            if (eightData) {
                dataObject.put("res20_left_arm", scaleData.getResistanceLH20());
                dataObject.put("res20_left_leg", scaleData.getResistanceLF20());
                dataObject.put("res20_right_arm", scaleData.getResistanceRH20());
                dataObject.put("res20_right_leg", scaleData.getResistanceRF20());
                dataObject.put("res20_trunk", scaleData.getResistanceT20());
                dataObject.put("res100_left_arm", scaleData.getResistanceLH100());
                dataObject.put("res100_left_leg", scaleData.getResistanceLF100());
                dataObject.put("res100_right_arm", scaleData.getResistanceRH100());
                dataObject.put("res100_right_leg", scaleData.getResistanceRF100());
                dataObject.put("res100_trunk", scaleData.getResistanceT100());
                // The weight is appended after a comma: origin resistances "r1,r2" with weight
                // 70.5 give "r1,r2,70.5".
                dataObject.put("origin_resistances", scaleData.getOriginResistances() + "," + scaleData.getWeight());
                dataObject.put("kalman", scaleData.getKalman());
            }
            JSONObject otherParams = new JSONObject();
            // platform, sdk_version and rule_version are literals; app_id and the two index flags
            // are read from static fields at the moment the payload is built.
            otherParams.put("platform", 2);
            otherParams.put("sdk_version", "qnsdkX-2.29.1");
            otherParams.put("app_id", BleScanManager.NOW_APP_ID);
            otherParams.put("rule_version", "1.0.1");
            otherParams.put("body_index_flag", DeviceConfig.bodyIndexFlag);
            otherParams.put("added_index_flag", DeviceConfig.addedIndexFlag);

            // Without a user, gender, age, user_height and sport_mode are left out and parse back
            // as "" or 0.
            if (qnUser != null) {
                otherParams.put("gender", qnUser.getGender());
                // Age is derived from the birthday through DateUtils.calculateAge, so the token
                // holds the age at build time.
                otherParams.put("age", DateUtils.calculateAge(qnUser.getBirthDay()));
                otherParams.put("user_height", qnUser.getHeight());
                otherParams.put("sport_mode", qnUser.getAthleteType());
            }

            otherParams.put("algorithm_version", scaleData.getVersion());
            dataObject.put("other_params", otherParams);

            return YLPacker.pack(dataObject.toString());
        } catch (JSONException e) {
            // Any JSONException from a put aborts the whole payload, and the method returns ""
            // instead of a partial token.
            e.printStackTrace();
            QNLogger.info("QNHmacUtils", "hmac generate exception: " + e.toString());
        }
        return "";
    }
}
