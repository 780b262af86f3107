/*
 * Adjusts measurements against values fixed by the caller rather than against stored history.
 * adjustResistance clamps the 50 and 500 resistances into a band around the constructor baselines,
 * while eightElectrodesAdjustResistance recomputes eight-electrode results from the resistances
 * and weight given through the setters, so those setters need to be called first or all eleven
 * values are 0.0. shouldOfferEightResData always declines.
 */
package app.scale.resistance;

import com.dravanex.scale.config.ResistanceAdjust;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.EightResistanceData;
import com.dravanex.scale.model.ScaleMeasuredBean;

import qn.scale.helper.ValueRounder;

public class FixedResistanceAdjust implements ResistanceAdjust {

    /**
     * Baselines for the 50 and 500 resistances; the clamping band in adjustResistance is centred
     * on these.
     */
    private int baseline50;
    private int baseline500;
    /**
     * Multiplied by 20 to give the half-width of the allowed band around each baseline.
     */
    private Double tolerance;
    private double rightLeg20;
    private double leftLeg20;
    private double rightArm20;
    private double leftArm20;
    private double trunk20;
    private double rightArm100;
    private double leftArm100;
    private double trunk100;
    private double rightLeg100;
    private double leftLeg100;
    private double weight;
    private long timestamp;

    public FixedResistanceAdjust(int r50, int r500, Double tolerance) {
        this.baseline50 = r50;
        this.baseline500 = r500;
        this.tolerance = tolerance;
    }

    /**
     * 返回结果对象中的体脂阻抗值将不是真实的阻抗值
     * 偏离基准值超过 20 倍容差的阻抗被限制为基准值 ± 20 倍容差。
     */
    @Override
    public ScaleMeasuredBean adjustResistance(ScaleMeasuredBean measuredBean) {
        BleScaleData data = measuredBean.getData();
        int res50 = data.getResistance50();
        int res500 = data.getResistance500();
        // A zero 50 resistance returns before either check, so the 500 value is left as is too.
        if (res50 == 0) {
            return measuredBean;
        }

        // Example: baseline50 500 and tolerance 1.5 give band 30; res50 540 differs by 40 and
        // becomes 530, res50 480 differs by 20 and stays. A difference of exactly 30 is kept
        // because the test is strict.
        double band = 20 * tolerance;
        int diff50 = res50 - baseline50;
        int diff500 = res500 - baseline500;
        if (Math.abs(diff50)> band) {
            double clamped;
            if (diff50 > 0) {
                clamped = baseline50 + band;
            } else {
                clamped = baseline50 - band;
            }

            // Only the out-of-band value is rewritten; the 500 check below runs independently, so
            // either, both or neither may change.
            data.setResistance50(ValueRounder.round(clamped));

        }
        if (Math.abs(diff500)>band) {
            double clamped;
            if (diff500 > 0) {
                clamped = baseline500 + band;
            } else {
                clamped = baseline500 - band;
            }

            data.setResistance500(ValueRounder.round(clamped));
        }

        return measuredBean;
    }

    @Override
    public ScaleMeasuredBean eightElectrodesAdjustResistance(ScaleMeasuredBean measuredBean, boolean ecgFunc, BleUser user) {
        // The resistance set comes from the fields set through the setters, not from the measured
        // resistances.
        EightResistanceData data = new EightResistanceData();
        data.setWeight(weight);
        data.setResistanceRH20(rightArm20);
        data.setResistanceLH20(leftArm20);
        data.setResistanceT20(trunk20);
        data.setResistanceRF20(rightLeg20);
        data.setResistanceLF20(leftLeg20);

        data.setResistanceRH100(rightArm100);
        data.setResistanceLH100(leftArm100);
        data.setResistanceT100(trunk100);
        data.setResistanceRF100(rightLeg100);
        data.setResistanceLF100(leftLeg100);

        // calcEightData runs on the measured values first, then calcEightDataNotChangeRes runs
        // with the fixed set built above; both write into the same measurement data.
        measuredBean.getData().calcEightData(measuredBean.getUser(), ecgFunc);

        measuredBean.getData().calcEightDataNotChangeRes(measuredBean.getUser(), data, ecgFunc);
        return measuredBean;
    }

    //rightLeg20: 右腿20K阻抗
    //leftLeg20:  左腿20K阻抗
    //rightArm20: 右手20K阻抗
    //leftArm20:  左手20K阻抗
    //trunk20:    躯干20K阻抗
    //rightArm100:右手100K阻抗
    //leftArm100: 左手100K阻抗
    //trunk100:   躯干100K阻抗
    //rightLeg100:右腿100K阻抗
    //leftLeg100: 左腿100K阻抗
    //weight:     体重
    //timestamp:  测量时刻的时间戳

    public void setRightLeg100(double rightLeg100) {
        // Setters store values as given, without range checks; eightElectrodesAdjustResistance
        // reads whatever is current at call time.
        this.rightLeg100 = rightLeg100;
    }

    public void setLeftLeg100(double leftLeg100) {
        this.leftLeg100 = leftLeg100;
    }

    public void setRightArm100(double rightArm100) {
        this.rightArm100 = rightArm100;
    }

    public void setLeftArm100(double leftArm100) {
        this.leftArm100 = leftArm100;
    }

    public void setTrunk100(double trunk100) {
        this.trunk100 = trunk100;
    }

    public void setRightLeg20(double rightLeg20) {
        this.rightLeg20 = rightLeg20;
    }

    public void setLeftLeg20(double leftLeg20) {
        this.leftLeg20 = leftLeg20;
    }

    public void setRightArm20(double rightArm20) {
        this.rightArm20 = rightArm20;
    }

    public void setLeftArm20(double leftArm20) {
        this.leftArm20 = leftArm20;
    }

    public void setTrunk20(double trunk20) {
        this.trunk20 = trunk20;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }



    /**
     * Always false, whatever the arguments, so this adjuster never asks for stored eight-electrode
     * data to be pushed.
     */
    @Override
    public boolean shouldOfferEightResData(String mac,
                                           String huId,
                                           String hmac,
                                           int method,
                                           boolean offerOverwrite) {

        return false;
    }

}
