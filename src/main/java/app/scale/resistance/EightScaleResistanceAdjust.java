/*
 * Bridges eight-electrode measurement handling to a ScaleEventReceiver held weakly, and each entry
 * point that needs it returns early when the receiver is gone. For a Kalman-capable device,
 * eightElectrodesAdjustResistance computes segmental and circumference values on a clone of the
 * measured data and copies only those fields back. shouldOfferEightResData fetches the last stored
 * hmac from the receiver's listener, decodes it with buildKalmanHistory or
 * buildEightResistanceData, and pushes the result to the VA or WSP service singleton chosen by the
 * method number. The two builders test isNewEightScale in opposite senses, so for one parsed hmac
 * at most one of them returns a value.
 */
package app.scale.resistance;

import android.content.Context;
import android.text.TextUtils;

import com.dravanex.scale.config.ResistanceAdjust;
import com.dravanex.scale.kalman.KalmanHistory;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.EightResistanceData;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.scale.wsp.ble.ScaleWspBleServiceManager;
import com.qn.device.bean.HmacData;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.listener.QNUserScaleDataListener;
import com.qn.device.listener.QNWspScaleDataListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNUser;
import com.qn.device.out.ScaleEventReceiver;

import java.lang.ref.WeakReference;

import org.json.JSONException;

import qn.scale.helper.HmacCodec;
import helper.QNLogger;

public class EightScaleResistanceAdjust implements ResistanceAdjust {

    /**
     * Weak so this adjuster never keeps the receiver alive. Each entry point reads get() once and
     * uses that reference, as the receiver may be collected between reads.
     */
    WeakReference<ScaleEventReceiver> deviceRef;
    /**
     * The caller keeps ownership of the receiver; once it is collected,
     * eightElectrodesAdjustResistance and shouldOfferEightResData take their early returns.
     */
    public EightScaleResistanceAdjust(ScaleEventReceiver receiver) {
        this.deviceRef = new WeakReference<>(receiver);
    }

    /**
     * Returns a KalmanHistory only for hmac data flagged as a new eight-electrode scale, passing
     * weight, the 20k and 100k pair for each of the five segments and the stored Kalman string;
     * for other data it returns null. If parsing throws a JSONException, null is returned after
     * logging.
     */
    private KalmanHistory buildKalmanHistory (String hmac) {
        KalmanHistory kalmanHis = null;
        try {
            HmacData data = HmacCodec.parseHmacData(hmac);
            if (data.isNewEightScale()) {
                kalmanHis = new KalmanHistory(data.getWeight(),
                        data.getRes20LeftArm(),
                        data.getRes100LeftArm(),
                        data.getRes20RightArm(),
                        data.getRes100RightArm(),
                        data.getRes20LeftLeg(),
                        data.getRes100LeftLeg(),
                        data.getRes20RightLeg(),
                        data.getRes100RightLeg(),
                        data.getRes20Trunk(),
                        data.getRes100Trunk(),
                        data.getKalman()
                );
            }
        } catch (JSONException e) {
            // Empty input and an unparsable string are told apart only in the log text; the caller
            // sees null either way.
            if (TextUtils.isEmpty(hmac)) {
                QNLogger.error("DefaultResistanceAdjust", "generateKalmanHistory,hmac 传入为空");
            } else {
                QNLogger.error("DefaultResistanceAdjust", "generateKalmanHistory, hmac 传入的加密字符串有错误\nhamc: " + hmac);
            }
        }
        return kalmanHis;
    }

    /**
     * Builds EightResistanceData only when the hmac is not flagged new-scale, so new-scale history
     * yields null here. Any exception from parsing or the getters is caught, logged and turned
     * into a null result.
     */
    private EightResistanceData buildEightResistanceData(String hamc) {
        EightResistanceData data = null;
        try {
            HmacData hmacData = HmacCodec.parseHmacData(hamc);
            // 判断是否为新八电极秤
            if (!hmacData.isNewEightScale()) {
                double weight = hmacData.getWeight();
                // 20k阻抗
                double res20RightArm = hmacData.getRes20RightArm();
                double res20LeftArm = hmacData.getRes20LeftArm();
                double res20Trunk = hmacData.getRes20Trunk();
                double res20RightLeg = hmacData.getRes20RightLeg();
                double res20LeftLeg = hmacData.getRes20LeftLeg();
                // 100k阻抗
                double res100RightArm = hmacData.getRes100RightArm();
                double res100LeftArm = hmacData.getRes100LeftArm();
                double res100Trunk = hmacData.getRes100Trunk();
                double res100RightLeg = hmacData.getRes100RightLeg();
                double res100LeftLeg = hmacData.getRes100LeftLeg();

                data = new EightResistanceData();
                data.setWeight(weight);
                // Arms map to the H fields and legs to the F fields, e.g. res20LeftLeg goes to
                // setResistanceLF20 and res100RightArm to setResistanceRH100.
                data.setResistanceRH20(res20RightArm);
                data.setResistanceLH20(res20LeftArm);
                data.setResistanceT20(res20Trunk);
                data.setResistanceRF20(res20RightLeg);
                data.setResistanceLF20(res20LeftLeg);

                data.setResistanceRH100(res100RightArm);
                data.setResistanceLH100(res100LeftArm);
                data.setResistanceT100(res100Trunk);
                data.setResistanceRF100(res100RightLeg);
                data.setResistanceLF100(res100LeftLeg);
            }
        } catch (Exception e) {
            if (TextUtils.isEmpty(hamc)) {
                QNLogger.error("DefaultResistanceAdjust", "generateEightResData,hmac 传入为空");
            } else {
                QNLogger.error("DefaultResistanceAdjust", "generateEightResData, hmac 传入的加密字符串有错误\nhamc: " + hamc);
            }
        }

        return data;
    }

    /**
     * Two-electrode values pass through unchanged; this adjuster only changes eight-electrode
     * data.
     */
    @Override
    public ScaleMeasuredBean adjustResistance(ScaleMeasuredBean measuredBean) {
        return measuredBean;
    }

    @Override
    public ScaleMeasuredBean eightElectrodesAdjustResistance(ScaleMeasuredBean measuredBean, boolean ecgFunc, BleUser user) {
        // Without a live receiver there is no device map to consult, so the measurement is
        // returned untouched.
        ScaleEventReceiver receiver = deviceRef == null ? null : deviceRef.get();
        if (receiver == null) {
            return measuredBean;
        }

        QNLogger.debug("DefaultResistanceAdjust", "eightElectrodesAdjustResistance DataEventReceiver");
        BleScaleData data = measuredBean.getData();
        String mac = data.getMac();
        receiver.getContext();
        // The device is looked up by the measurement's MAC; a missing entry gives null and skips
        // the recalculation below.
        QNBleDevice device = receiver.getDevices().get(mac);
        // 卡尔曼秤：在副本上计算后回填分段及围度数据
        if (device != null && device.isKalmanScale() && data.getBodyfat() > 0) {
            // Only the fields copied back below reach the measured data; anything else the
            // calculation writes stays on the clone and is discarded.
            BleScaleData cloneData = data.clone();
            BleUser measuredUser = measuredBean.getUser();
            int height = measuredUser.getHeight();
            int gender = measuredUser.getGender();
            int age = measuredUser.calcAge();
            // Reads the current resistance getters and passes 0 with an empty Kalman string,
            // whereas the visitor path passes origin resistances, 1 and the stored string.
            cloneData.calcKalmanSpecialtyV2BodyData(
                    0,
                    0,
                    0,
                    height,
                    gender,
                    age,
                    data.getWeight(),
                    data.getResistanceRH20(),
                    data.getResistanceLH20(),
                    data.getResistanceT20(),
                    data.getResistanceRF20(),
                    data.getResistanceLF20(),
                    data.getResistanceRH100(),
                    data.getResistanceLH100(),
                    data.getResistanceT100(),
                    data.getResistanceRF100(),
                    data.getResistanceLF100(),
                    0,
                    ""
            );

            // A field added to the calculation needs a matching copy in this block, or its value
            // is lost with the clone.
            data.setFatLF(cloneData.getFatLF());
            data.setFatLH(cloneData.getFatLH());
            data.setFatT(cloneData.getFatT());
            data.setFatRH(cloneData.getFatRH());
            data.setFatRF(cloneData.getFatRF());
            data.setMuscleLF(cloneData.getMuscleLF());
            data.setMuscleLH(cloneData.getMuscleLH());
            data.setMuscleT(cloneData.getMuscleT());
            data.setMuscleRH(cloneData.getMuscleRH());
            data.setMuscleRF(cloneData.getMuscleRF());
            data.setBust(cloneData.getBust());
            data.setWaistline(cloneData.getWaistline());
            data.setNeck(cloneData.getNeck());
            data.setHip(cloneData.getHip());

            data.setRightUpperArm(cloneData.getRightUpperArm());
            data.setLeftUpperArm(cloneData.getLeftUpperArm());
            data.setRightThigh(cloneData.getRightThigh());
            data.setLeftThigh(cloneData.getLeftThigh());

            data.setPaunch(cloneData.getPaunch());
            data.setWhr(cloneData.getWhr());
        }

        return measuredBean;
    }

    /**
     * Returns true once a last hmac is found, even when no payload is built or sent; false means
     * offerOverwrite was set, the receiver is gone, or no previous hmac exists.
     */
    @Override
    public boolean shouldOfferEightResData(String mac,
                                           String huId,
                                           String hmac,
                                           int method,
                                           boolean offerOverwrite
                                           ) {
        // 不用推送
        if (offerOverwrite) {
            return false;
        }

        ScaleEventReceiver receiver = deviceRef == null ? null : deviceRef.get();
        if (receiver == null) {
            return false;
        }

        QNLogger.debug("DefaultResistanceAdjust", "目前存在DataEventReceiver引用");
        Context context = receiver.getContext();
        QNBleDevice device = receiver.getDevices().get(mac);
        QNUser user = receiver.getUser();
        QNScaleDataListener listener = receiver.getDataListener();
        String lastHmac = "";
        // A listener implementing both interfaces gets the WSP call because it is tested first;
        // any other listener type leaves lastHmac empty, which returns false below.
        if (listener instanceof QNWspScaleDataListener) {
            lastHmac = ((QNWspScaleDataListener) listener).wspGetLastDataHmac(device, user);
        } else if (listener instanceof QNUserScaleDataListener) {
            lastHmac = ((QNUserScaleDataListener) listener).getLastDataHmac(device, user);
        }
        if (TextUtils.isEmpty(lastHmac)) {
            QNLogger.error("DefaultResistanceAdjust", "lastHmac 为空");
            // 没有找到上一次测量的hmac
            return false;
        }

        QNLogger.debug("DefaultResistanceAdjust", "lastHamc: " + lastHmac);
        // Built before routing; it is null for new-scale history or unparsable input, and then the
        // non-Kalman branches send nothing.
        EightResistanceData data = buildEightResistanceData(lastHmac);

        // 这些方法号经 VA 服务推送，其余经 WSP 服务推送
        boolean viaVaService = method == 127 || method == 134 || method == 152;

        QNLogger.debug("DefaultResistanceAdjust", "bleTypeState: " + viaVaService);
        // Example: method 134 goes to the VA service and then to the Kalman or overwrite branch by
        // isKalmanEightScale, while a method outside the three listed goes to the WSP service.
        if (viaVaService) {
            // 卡尔曼的传卡尔曼历史记录
            if (ScaleBleUtils.isKalmanEightScale(method)) {
                // buildKalmanHistory returns null for hmac not flagged new-scale, so a Kalman
                // method with such history sends nothing yet still returns true.
                KalmanHistory kalmanHis = buildKalmanHistory(lastHmac);
                if (kalmanHis != null) {
                    ScaleVAManagerService.getInstance(context).sendHistoryResistanceAndKalmanFilterState(kalmanHis);
                }
            } else {
                if (data != null) {
                    ScaleVAManagerService.getInstance(context).offerOverwriteResistanceData(data, huId);
                }
            }

        } else {
            if (data != null) {
                ScaleWspBleServiceManager.getInstance(context).offerOverwriteResistanceData(data, huId);
            }
        }

        return true;
    }

}
