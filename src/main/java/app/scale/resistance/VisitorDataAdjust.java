/*
 * Computes eight-electrode results for visitor measurements. calcEightVisitorData fetches the last
 * stored hmac and the device's Kalman flag through the weakly held receiver, then
 * adjustVisitorBody restores raw resistances from the data's comma-separated origin string and
 * picks one calculation. calcKalmanBody feeds origin resistances and the stored Kalman string into
 * the Kalman routine, while calcHmacEightData decodes weight, resistances and measure time from
 * the hmac and passes them to calcEightDataV4. Without a live receiver the hmac stays empty and
 * the non-Kalman path runs with an all-zero resistance set.
 */
package app.scale.resistance;

import android.text.TextUtils;

import com.dravanex.scale.config.EightVisitorAdjust;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.EightResistanceData;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.bean.HmacData;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.listener.QNUserScaleDataListener;
import com.qn.device.listener.QNWspScaleDataListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNUser;
import com.qn.device.out.ScaleEventReceiver;

import java.lang.ref.WeakReference;
import java.util.Date;

import qn.scale.helper.HmacCodec;
import helper.QNLogger;

/*

 访客模式下的八电极数据计算

*/

public class VisitorDataAdjust implements EightVisitorAdjust {

    /**
     * Weak so the receiver can be collected; calcEightVisitorData reads it once per call and still
     * computes a result when it is gone.
     */
    WeakReference<ScaleEventReceiver> deviceRef;
    public VisitorDataAdjust(ScaleEventReceiver receiver) {
        this.deviceRef = new WeakReference<>(receiver);
    }

    private ScaleMeasuredBean adjustVisitorBody(String hmac, ScaleMeasuredBean measuredBean, boolean isCalculateKalman, boolean isKalman) {
        BleScaleData data = measuredBean.getData();

        // Expects at least ten comma-separated numbers in the order LH20, RH20, LF20, RF20, T20,
        // then the same five at 100k; e.g. arr[3] becomes the right-leg 20k value.
        String originRes = data.getOriginResistances();
        if (!TextUtils.isEmpty(originRes)) {
            String[] arr = originRes.split(",");
            // Fewer than ten entries leave the resistances untouched and extra entries are
            // ignored; a non-numeric entry makes parseDouble throw NumberFormatException, which is
            // not caught here.
            if (arr.length >= 10) {
                data.setResistanceLH20(Double.parseDouble(arr[0]));
                data.setResistanceRH20(Double.parseDouble(arr[1]));
                data.setResistanceLF20(Double.parseDouble(arr[2]));
                data.setResistanceRF20(Double.parseDouble(arr[3]));
                data.setResistanceT20(Double.parseDouble(arr[4]));

                data.setResistanceLH100(Double.parseDouble(arr[5]));
                data.setResistanceRH100(Double.parseDouble(arr[6]));
                data.setResistanceLF100(Double.parseDouble(arr[7]));
                data.setResistanceRF100(Double.parseDouble(arr[8]));
                data.setResistanceT100(Double.parseDouble(arr[9]));
            }
        }

        // isKalman comes from the device flag; isCalculateKalman is only handed to calcEightDataV4
        // on the other branch.
        if (isKalman) {
            // 有卡尔曼
            calcKalmanBody(hmac, measuredBean, data);
        } else {
            calcHmacEightData(hmac, measuredBean, isCalculateKalman, data);
        }
        return measuredBean;
    }

    /**
     * All inputs start at zero and the date at null, so an empty or unparsable hmac still reaches
     * calcEightDataV4 with zero weight and resistances and no timestamp. Unlike
     * buildEightResistanceData, the isNewEightScale flag is not checked.
     */
    private static void calcHmacEightData(String hmac, ScaleMeasuredBean measuredBean, boolean isCalculateKalman, BleScaleData data) {
        double weight = 0;
        // 20k阻抗
        double res20RightArm = 0;
        double res20LeftArm = 0;
        double res20Trunk = 0;
        double res20RightLeg = 0;
        double res20LeftLeg = 0;
        // 100k阻抗
        double res100RightArm = 0;
        double res100LeftArm = 0;
        double res100Trunk = 0;
        double res100RightLeg = 0;
        double res100LeftLeg = 0;
        Date date = null;

        if (!TextUtils.isEmpty(hmac)) {
            try {
                HmacData hmacData = HmacCodec.parseHmacData(hmac);
                weight = hmacData.getWeight();
                res20RightArm = hmacData.getRes20RightArm();
                res20LeftArm = hmacData.getRes20LeftArm();
                res20Trunk = hmacData.getRes20Trunk();
                res20RightLeg = hmacData.getRes20RightLeg();
                res20LeftLeg = hmacData.getRes20LeftLeg();

                res100RightArm = hmacData.getRes100RightArm();
                res100LeftArm = hmacData.getRes100LeftArm();
                res100Trunk = hmacData.getRes100Trunk();
                res100RightLeg = hmacData.getRes100RightLeg();
                res100LeftLeg = hmacData.getRes100LeftLeg();

                //测量时间
                date = new Date(hmacData.getMeasureTime() * 1000L);

            } catch (Exception e) {
                if (TextUtils.isEmpty(hmac)) {
                    QNLogger.error("DefaultEightVisitorAdjustor", "adjustVisitorData,hmac 传入为空");
                } else {
                    QNLogger.error("DefaultEightVisitorAdjustor", "adjustVisitorData, hmac 传入的加密字符串有错误\nhamc: " + hmac);
                }
            }
        }

        EightResistanceData resData = new EightResistanceData();

        resData.setWeight(weight);

        resData.setResistanceRH20(res20RightArm);
        resData.setResistanceLH20(res20LeftArm);
        resData.setResistanceT20(res20Trunk);
        resData.setResistanceRF20(res20RightLeg);
        resData.setResistanceLF20(res20LeftLeg);

        resData.setResistanceRH100(res100RightArm);
        resData.setResistanceLH100(res100LeftArm);
        resData.setResistanceT100(res100Trunk);
        resData.setResistanceRF100(res100RightLeg);
        resData.setResistanceLF100(res100LeftLeg);

        // The timestamp is only set when the measure time was decoded; otherwise resData keeps its
        // own default.
        if (date != null) {
            resData.setTimestamp(date.getTime()/1000);
        }

        // The method number comes from the measured data, not from the hmac.
        int method = data.getMethod();
        data.calcEightDataV4(measuredBean.getUser(),
                isCalculateKalman,
                method,
                resData
        );
    }

    /**
     * The Kalman string is used only when the hmac parses and is flagged new-scale; otherwise an
     * empty string is passed. Any exception from parsing or from the calculation is caught and
     * logged, and adjustVisitorBody still returns the bean.
     */
    private static void calcKalmanBody(String hmac,
                                    ScaleMeasuredBean measuredBean,
                                    BleScaleData data) {
        try {
            String kalmanStr = "";
            QNLogger.info("calcKalman", "calcKalman");

            if (!TextUtils.isEmpty(hmac)) {
                HmacData hmacData = HmacCodec.parseHmacData(hmac);
                if (hmacData.isNewEightScale()) {
                    kalmanStr = hmacData.getKalman();
                }
            }

            BleUser user = measuredBean.getUser();
            int height = user.getHeight();
            int gender = user.getGender();
            int age = user.calcAge();
            // Reads the origin resistance getters and passes 1 with the Kalman string, where the
            // other adjuster passes 0 and an empty string.
            data.calcKalmanSpecialtyV2BodyData(
                    0,
                    0,
                    0,
                    height,
                    gender,
                    age,
                    data.getWeight(),
                    data.getOriginResistanceRH20(),
                    data.getOriginResistanceLH20(),
                    data.getOriginResistanceT20(),
                    data.getOriginResistanceRF20(),
                    data.getOriginResistanceLF20(),
                    data.getOriginResistanceRH100(),
                    data.getOriginResistanceLH100(),
                    data.getOriginResistanceT100(),
                    data.getOriginResistanceRF100(),
                    data.getOriginResistanceLF100(),
                    1,
                    kalmanStr
            );
        } catch (Exception e) {
            if (TextUtils.isEmpty(hmac)) {
                QNLogger.error("calcKalman", "adjustVisitorData,hmac 传入为空");
            } else {
                QNLogger.error("calcKalman", "adjustVisitorData, hmac 传入的加密字符串有错误\nhamc: " + hmac);
            }
        }
    }


    /**
     * Builds hmac and isKalman from the receiver and delegates; when the receiver is gone, the
     * empty hmac and false flag send the call to calcHmacEightData with zeros.
     */
    @Override
    public ScaleMeasuredBean calcEightVisitorData(String huId,
                                                  ScaleMeasuredBean measuredBean,
                                                  boolean isCalculateKalman) {
        String hmac = "";
        boolean isKalman = false;

        ScaleEventReceiver receiver = deviceRef == null ? null : deviceRef.get();
        if (receiver == null) {
            return adjustVisitorBody(hmac, measuredBean, isCalculateKalman, isKalman);
        }

        QNLogger.debug("DefaultEightVisitorAdjustor", "目前存在DataEventReceiver引用");
        // The device is keyed by huId here; a missing entry leaves isKalman false and passes a
        // null device to the listener.
        QNBleDevice device = receiver.getDevices().get(huId);
        QNUser user = receiver.getUser();
        QNScaleDataListener listener = receiver.getDataListener();
        // The WSP listener is tested first, so it wins for a listener implementing both; any other
        // type leaves hmac empty.
        if (listener instanceof QNWspScaleDataListener) {
            hmac = ((QNWspScaleDataListener) listener).wspGetLastDataHmac(device, user);
        } else if (listener instanceof QNUserScaleDataListener) {
            hmac = ((QNUserScaleDataListener) listener).getLastDataHmac(device, user);
        }

        isKalman = device != null && device.isKalmanScale();
        QNLogger.debug("DefaultEightVisitorAdjustor", "lastHamc: " + hmac);
        QNLogger.debug("DefaultEightVisitorAdjustor", "lastHamc: " + hmac);

        return adjustVisitorBody(hmac, measuredBean, isCalculateKalman, isKalman);
    }


}
