package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * One scale measurement and the body composition the SDK calculates from it. Every item follows from
 * weight, height, age, sex and impedance through the one formula named where it is computed;
 * fat-free mass (FFM, {@link #ffm}) is the base all items share. Segment resistances are in ohm:
 * right/left hand (RH/LH), trunk (T), right/left foot (RF/LF) at 20 and 100 kHz.
 */
public class BleScaleData implements Parcelable, Serializable, Cloneable {

    /** Fractions of FFM in the reference body (Wang et al. 1992 five-level model; Wang et al. 1999,
     *  AJCN 69:833): water 0.73, protein 0.195, bone mineral 0.056. */
    private static final double FFM_WATER = 0.73, FFM_PROTEIN = 0.195, FFM_BONE = 0.056;
    /** Skeletal muscle of FFM, ICRP 23 Reference Man: 28 kg of 56.5 kg FFM. */
    private static final double FFM_SKELETAL_MUSCLE = 28 / 56.5;
    /** Siri 1961 densities, kg/l: fat 0.9007, FFM 1.100. */
    private static final double D_FAT = 0.9007, D_FFM = 1.100;
    /** Segment lengths as fractions of height (Drillis &amp; Contini 1966, in Winter's Biomechanics):
     *  arm shoulder-fingertip, trunk shoulder-hip, leg hip-ankle, upper arm, thigh, neck shoulder-chin,
     *  head and neck shoulder-vertex. */
    private static final double L_ARM = 0.441, L_TRUNK = 0.288, L_LEG = 0.491, L_UPPER_ARM = 0.186, L_THIGH = 0.245,
            L_NECK = 0.052, L_HEAD_NECK = 0.182;
    /** Segment masses as fractions of body mass (Dempster 1955): arm, trunk (thorax, abdomen, pelvis),
     *  leg, upper arm, thigh, head and neck. */
    private static final double M_ARM = 0.050, M_TRUNK = 0.497, M_THORAX = 0.216, M_ABDOMEN = 0.139, M_PELVIS = 0.142,
            M_LEG = 0.161, M_UPPER_ARM = 0.028, M_THIGH = 0.100, M_HEAD_NECK = 0.081;
    /** Declared noise variances (ohm²) of the per-segment Kalman filter: day-to-day change, BIA repeat error. */
    private static final double KALMAN_Q = 4, KALMAN_R = 25;

    private double weight;
    private double height;
    private double bmi;
    private int method;
    private String mac;
    private Date measureTime;
    private int heartRate;
    private int heightMode;
    private boolean hasMeasured;
    private int resistance50;
    private int resistance500;
    private int trueResistance50;
    private int trueResistance500;
    private double resistanceRH20, resistanceLH20, resistanceT20, resistanceRF20, resistanceLF20;
    private double resistanceRH100, resistanceLH100, resistanceT100, resistanceRF100, resistanceLF100;
    private double originResistanceRH20, originResistanceLH20, originResistanceT20, originResistanceRF20, originResistanceLF20;
    private double originResistanceRH100, originResistanceLH100, originResistanceT100, originResistanceRF100, originResistanceLF100;
    private String originResistances = "";
    private String kalman = "";

    private double bodyfat, subfat, visfat, water, muscle, bone, bmr, protein, lbm, muscleMass, score, heartIndex;
    private int bodyShape, bodyAge;
    private double fatRH, fatLH, fatT, fatRF, fatLF, muscleRH, muscleLH, muscleT, muscleRF, muscleLF;
    private double bust, waistline, neck, hip, rightUpperArm, leftUpperArm, rightThigh, leftThigh, paunch, whr;

    public BleScaleData() {
    }

    // ---- two-electrode calculation ----

    /**
     * Body composition from the 50 kHz resistance for the user. The height is the given one when
     * positive, else the measured one, else the user's.
     */
    public void init(int method, BleUser user, int height) {
        this.method = method;
        double h = height > 0 ? height : this.height > 0 ? this.height : user.getHeight();
        calc(h, user.calcAge(), user.getGender() == 1, resistance50, true);
    }

    public void initHeightScale(int method, BleUser user, int height) {
        init(method, user, height);
    }

    /**
     * Body composition without impedance (weight, height, age, sex only); protein uses the given
     * protein fraction of FFM. The athlete type does not change the formulas.
     */
    public void initWithSecAthlete(int method, int height, int age, int gender, int athleteType, double proteinOfFfm) {
        this.method = method;
        calc(height, age, gender == 1, 0, false);
        protein = percent(proteinOfFfm * lbm);
    }

    /** Protein fraction of FFM (reference body, see FFM_PROTEIN). */
    public static double getAdjustProtein() {
        return FFM_PROTEIN;
    }

    /**
     * Fat-free mass, kg. With a resistance: Sun et al. 2003 (AJCN 77:331, NHANES III multicomponent
     * model) from H²/R, weight and R; without: Deurenberg et al. 1991 (Br J Nutr 65:105),
     * BF% = 1.2·BMI + 0.23·age − 10.8·sex − 5.4. Kept within 0..weight.
     */
    static double ffm(double w, double hCm, int age, boolean male, double r) {
        double f;
        if (r > 0) {
            double index = hCm * hCm / r;
            f = male ? -10.678 + 0.652 * index + 0.262 * w + 0.015 * r
                    : -9.529 + 0.696 * index + 0.168 * w + 0.016 * r;
        } else {
            double bmi = w / sq(hCm / 100);
            f = w * (1 - (1.2 * bmi + 0.23 * age - 10.8 * (male ? 1 : 0) - 5.4) / 100);
        }
        return Math.max(0, Math.min(w, f));
    }

    private void calc(double h, int age, boolean male, double r, boolean ecg) {
        if (weight <= 0 || h <= 0) {
            return;
        }
        double w = weight;
        double ffm = ffm(w, h, age, male, r);
        double fat = w - ffm;
        bmi = r1(w / sq(h / 100));                          // Quetelet index
        lbm = r1(ffm);
        bodyfat = percent(fat);                              // two-compartment model
        water = percent(FFM_WATER * ffm);                    // hydration of FFM
        protein = percent(FFM_PROTEIN * ffm);
        bone = r1(FFM_BONE * ffm);
        muscleMass = r1(ffm - FFM_BONE * ffm);               // lean soft tissue = FFM − bone mineral (DXA)
        muscle = percent(FFM_SKELETAL_MUSCLE * ffm);         // skeletal muscle rate
        bmr = Math.round(370 + 21.6 * ffm);                  // Katch–McArdle
        // Visceral share of body fat: 10–20 % in men, 5–8 % in women (Wajchenberg 2000, Endocr Rev 21:697).
        double visceralShare = male ? 0.15 : 0.065;
        subfat = r1(bodyfat * (1 - visceralShare));
        visfat = Math.max(1, Math.round(4 * visceralShare * fat));  // declared index: one level per 250 g visceral fat
        // Metabolic age: the age at which Mifflin–St Jeor (1990) predicts the measured BMR.
        double metabolicAge = (10 * w + 6.25 * h + (male ? 5 : -161) - bmr) / 5;
        bodyAge = (int) Math.round(Math.max(Math.max(1, age - 20), Math.min(age + 20, metabolicAge)));
        // Healthy body fat, age 20–39 (Gallagher et al. 2000, AJCN 72:694): men 8–20 %, women 21–33 %.
        double fatLow = male ? 8 : 21, fatHigh = male ? 20 : 33;
        // Declared score: 100 less 2 per BMI unit from 22 and 1 per % fat from the healthy middle.
        score = r1(Math.max(0, Math.min(100, 100 - 2 * Math.abs(bmi - 22) - Math.abs(bodyfat - (fatLow + fatHigh) / 2))));
        // Declared 3×3 body type: fat below/within/above the healthy range × WHO BMI class (18.5, 25).
        bodyShape = 3 * (bodyfat < fatLow ? 0 : bodyfat <= fatHigh ? 1 : 2) + (bmi < 18.5 ? 0 : bmi < 25 ? 1 : 2) + 1;
        // Cardiac index (Fick): resting VO2 from BMR (Weir, 4.825 kcal/l O2), a-vO2 difference
        // 0.05 l/l, per Du Bois body surface area; only with a measured heart rate.
        heartIndex = ecg && heartRate > 0
                ? r1(bmr / 4.825 / 1440 / 0.05 / (0.007184 * Math.pow(w, 0.425) * Math.pow(h, 0.725))) : 0;
    }

    // ---- eight-electrode calculation ----

    public void calcEightData(BleUser user, boolean ecg) {
        calcEight(user.getHeight(), user.calcAge(), user.getGender() == 1, segments(), ecg);
    }

    /**
     * Calculates with the given segment resistances (own ones when it holds none) and leaves the
     * resistances of this measurement as they are.
     */
    public void calcEightDataNotChangeRes(BleUser user, EightResistanceData data, boolean ecg) {
        double[] z = segments(data);
        calcEight(user.getHeight(), user.calcAge(), user.getGender() == 1, z[0] > 0 || z[1] > 0 ? z : segments(), ecg);
    }

    /**
     * With isCalculateKalman and a previous measurement, the segment resistances are first filtered
     * with the previous ones as prior.
     */
    public void calcEightDataV4(BleUser user, boolean isCalculateKalman, int method, EightResistanceData last) {
        this.method = method;
        boolean withPrior = isCalculateKalman && last != null && last.getWeight() > 0;
        setSegments(kalmanFilter(segments(), withPrior ? new double[][]{segments(last), filled(KALMAN_R)} : null));
        calcEight(user.getHeight(), user.calcAge(), user.getGender() == 1, segments(), true);
    }

    /**
     * Kalman-scale calculation. userIndex, handle and count identify the scale's record and do not
     * enter the calculation; ageOrBirthday is an age or a yyyyMMdd birthday. With useKalman 1 the
     * resistances are filtered with the state of lastKalman; getKalman() then holds the new state.
     */
    public void calcKalmanSpecialtyV2BodyData(int userIndex, int handle, int count, int height, int gender, int ageOrBirthday,
                                              double weight, double rh20, double lh20, double t20, double rf20, double lf20,
                                              double rh100, double lh100, double t100, double rf100, double lf100,
                                              int useKalman, String lastKalman) {
        this.weight = weight;
        double[] z = {rh20, lh20, t20, rf20, lf20, rh100, lh100, t100, rf100, lf100};
        setSegments(kalmanFilter(z, useKalman == 1 ? parseKalman(lastKalman) : null));
        calcEight(height, ageOf(ageOrBirthday), gender == 1, segments(), true);
    }

    /**
     * Calculation from the current and the previous measurement (timestamps in seconds): a previous
     * one of the last 24 h serves as filter prior and, with useAvgWeight 1, its weight is averaged in.
     */
    public void calcSpecialtyBodyDataFit(int useAvgWeight, int height, int gender, int age, double weight,
                                         double rh20, double lh20, double t20, double rf20, double lf20,
                                         double rh100, double lh100, double t100, double rf100, double lf100,
                                         double lastWeight, double lrh20, double llh20, double lt20, double lrf20, double llf20,
                                         double lrh100, double llh100, double lt100, double lrf100, double llf100,
                                         int ecg, long timestamp, long lastTimestamp) {
        boolean recent = lastWeight > 0 && Math.abs(timestamp - lastTimestamp) <= 24 * 3600;
        this.weight = useAvgWeight == 1 && recent ? (weight + lastWeight) / 2 : weight;
        double[] z = {rh20, lh20, t20, rf20, lf20, rh100, lh100, t100, rf100, lf100};
        double[] last = {lrh20, llh20, lt20, lrf20, llf20, lrh100, llh100, lt100, lrf100, llf100};
        setSegments(kalmanFilter(z, recent ? new double[][]{last, filled(KALMAN_R)} : null));
        calcEight(height, age, gender == 1, segments(), ecg == 1);
    }

    /**
     * Whole body from the mean hand-to-foot resistance of the series model (Organ et al. 1994:
     * arm + trunk + leg, both sides); lean mass spread over the segments by conductive volume L²/R,
     * fat by Dempster segment mass; girths of cylinders holding the segment's lean and fat volume
     * (Siri densities) over its length.
     */
    private void calcEight(double h, int age, boolean male, double[] z, boolean ecg) {
        double[] r = new double[5];
        for (int i = 0; i < 5; i++) {
            // 50 kHz from 20 and 100 kHz, interpolated on log frequency: exponent ln2.5/ln5
            r[i] = z[i + 5] > 0 && z[i] > 0 ? z[i] * Math.pow(z[i + 5] / z[i], Math.log(2.5) / Math.log(5)) : z[i];
        }
        double whole = (r[0] + r[3] + r[1] + r[4]) / 2 + r[2];
        calc(h, age, male, whole > 0 ? whole : resistance50, ecg);
        if (weight <= 0 || h <= 0 || whole <= 0) {
            return;
        }
        double fat = weight - lbm;
        double[] length = {L_ARM, L_ARM, L_TRUNK, L_LEG, L_LEG};
        double[] mass = {M_ARM, M_ARM, M_TRUNK, M_LEG, M_LEG};
        double[] volumeIndex = new double[5];
        double sumIndex = 0, sumMass = 0;
        for (int i = 0; i < 5; i++) {
            volumeIndex[i] = r[i] > 0 ? sq(length[i] * h) / r[i] : 0;
            sumIndex += volumeIndex[i];
            sumMass += mass[i];
        }
        double[] muscles = new double[5], fats = new double[5], litres = new double[5];
        for (int i = 0; i < 5; i++) {
            double share = volumeIndex[i] / sumIndex;
            muscles[i] = r1(muscleMass * share);
            fats[i] = r1(fat * mass[i] / sumMass);
            litres[i] = lbm * share / D_FFM + fat * mass[i] / sumMass / D_FAT;
        }
        muscleRH = muscles[0]; muscleLH = muscles[1]; muscleT = muscles[2]; muscleRF = muscles[3]; muscleLF = muscles[4];
        fatRH = fats[0]; fatLH = fats[1]; fatT = fats[2]; fatRF = fats[3]; fatLF = fats[4];
        double trunkPart = L_TRUNK * h / 3;
        bust = girth(litres[2] * M_THORAX / M_TRUNK, trunkPart);
        waistline = girth(litres[2] * M_ABDOMEN / M_TRUNK, trunkPart);
        paunch = waistline;
        hip = girth(litres[2] * M_PELVIS / M_TRUNK, trunkPart);
        whr = Math.round(waistline / hip * 100) / 100.0;
        rightUpperArm = girth(litres[0] * M_UPPER_ARM / M_ARM, L_UPPER_ARM * h);
        leftUpperArm = girth(litres[1] * M_UPPER_ARM / M_ARM, L_UPPER_ARM * h);
        rightThigh = girth(litres[3] * M_THIGH / M_LEG, L_THIGH * h);
        leftThigh = girth(litres[4] * M_THIGH / M_LEG, L_THIGH * h);
        double density = 1 / (fat / weight / D_FAT + lbm / weight / D_FFM);
        neck = girth(weight * M_HEAD_NECK * L_NECK / L_HEAD_NECK / density, L_NECK * h);
    }

    /** Circumference (cm) of a cylinder of the given volume (l) and length (cm). */
    private static double girth(double litres, double lengthCm) {
        return r1(Math.sqrt(4 * Math.PI * litres * 1000 / lengthCm));
    }

    /**
     * Scalar Kalman filter (Kalman 1960) per segment resistance; prior = {state, variance} or null.
     * Stores the new state as "x:p" per segment, comma-joined, in segment order.
     */
    private double[] kalmanFilter(double[] z, double[][] prior) {
        double[] x = new double[10];
        StringBuilder state = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            double p = KALMAN_R;
            x[i] = z[i];
            if (prior != null && prior[0][i] > 0 && z[i] > 0) {
                double predicted = prior[1][i] + KALMAN_Q;
                double gain = predicted / (predicted + KALMAN_R);
                x[i] = prior[0][i] + gain * (z[i] - prior[0][i]);
                p = (1 - gain) * predicted;
            }
            state.append(i > 0 ? "," : "").append(r1(x[i])).append(':').append(Math.round(p * 1000) / 1000.0);
        }
        kalman = state.toString();
        return x;
    }

    private static double[][] parseKalman(String state) {
        String[] parts = state == null ? new String[0] : state.split(",");
        if (parts.length != 10) {
            return null;
        }
        double[][] prior = new double[2][10];
        try {
            for (int i = 0; i < 10; i++) {
                String[] xp = parts[i].split(":");
                prior[0][i] = Double.parseDouble(xp[0]);
                prior[1][i] = Double.parseDouble(xp[1]);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return prior;
    }

    /** An age, or a yyyyMMdd birthday turned into full years. */
    private static int ageOf(int ageOrBirthday) {
        if (ageOrBirthday < 10000) {
            return ageOrBirthday;
        }
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        return Math.max(0, (today - ageOrBirthday) / 10000);
    }

    private double[] segments() {
        return new double[]{resistanceRH20, resistanceLH20, resistanceT20, resistanceRF20, resistanceLF20,
                resistanceRH100, resistanceLH100, resistanceT100, resistanceRF100, resistanceLF100};
    }

    private static double[] segments(EightResistanceData d) {
        return new double[]{d.getResistanceRH20(), d.getResistanceLH20(), d.getResistanceT20(), d.getResistanceRF20(), d.getResistanceLF20(),
                d.getResistanceRH100(), d.getResistanceLH100(), d.getResistanceT100(), d.getResistanceRF100(), d.getResistanceLF100()};
    }

    private void setSegments(double[] z) {
        resistanceRH20 = z[0]; resistanceLH20 = z[1]; resistanceT20 = z[2]; resistanceRF20 = z[3]; resistanceLF20 = z[4];
        resistanceRH100 = z[5]; resistanceLH100 = z[6]; resistanceT100 = z[7]; resistanceRF100 = z[8]; resistanceLF100 = z[9];
    }

    private static double[] filled(double value) {
        double[] a = new double[10];
        java.util.Arrays.fill(a, value);
        return a;
    }

    private double percent(double kg) {
        return weight > 0 ? r1(kg / weight * 100) : 0;
    }

    private static double sq(double v) {
        return v * v;
    }

    private static double r1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    // ---- public resistances ----

    /**
     * The public resistance pair "p1,p2" handed to the app: the inverse of the map
     * QNBleApi.generateScaleData applies (r50 = 3·p2 − 1.5·p1, r500 = 1.5·p1 − p2).
     */
    public String encryptResistance(double weight, int r50, int r500) {
        return Math.round(r50 / 3.0 + r500) + "," + Math.round((r50 + r500) / 2.0);
    }

    /** Offset of the encrypted form, from the weight in 0.1 kg. */
    private static int resistanceKey(double weight) {
        return (int) (Math.round(weight * 10) % 1000);
    }

    /**
     * Encrypted public resistance: (r + key)·10 + a check digit (r + key) mod 7.
     */
    public int calcEncryptPublicResistance(double weight, int resistance) {
        int v = resistance + resistanceKey(weight);
        return v * 10 + v % 7;
    }

    public double calcDecryptPublicResistance(double weight, int publicResistance) {
        return publicResistance / 10 - resistanceKey(weight);
    }

    /**
     * The decrypted resistance when the check digit holds, else 0.
     */
    public double calcCalibrationPublicResistance(double weight, int publicResistance) {
        boolean valid = publicResistance > 0 && publicResistance % 10 == (publicResistance / 10) % 7;
        return valid ? calcDecryptPublicResistance(weight, publicResistance) : 0;
    }

    // ---- holders ----

    public boolean isEightData() {
        return resistanceRH20 > 0 || resistanceLH20 > 0;
    }

    public String getVersion() {
        return "bia-1";
    }

    @Override
    public BleScaleData clone() {
        try {
            return (BleScaleData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public double getWeight() { return weight; }
    public void setWeight(double weight) { this.weight = weight; }
    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    public double getBmi() { return bmi; }
    public void setBmi(double bmi) { this.bmi = bmi; }
    public int getMethod() { return method; }
    public void setMethod(int method) { this.method = method; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public Date getMeasureTime() { return measureTime; }
    public void setMeasureTime(Date measureTime) { this.measureTime = measureTime; }
    public int getHeartRate() { return heartRate; }
    public void setHeartRate(int heartRate) { this.heartRate = heartRate; }
    public int getHeightMode() { return heightMode; }
    public void setHasMeasured(boolean hasMeasured) { this.hasMeasured = hasMeasured; }
    public int getResistance50() { return resistance50; }
    public void setResistance50(int resistance50) { this.resistance50 = resistance50; }
    public int getResistance500() { return resistance500; }
    public void setResistance500(int resistance500) { this.resistance500 = resistance500; }
    public int getTrueResistance50() { return trueResistance50; }
    public void setTrueResistance50(int v) { trueResistance50 = v; }
    public int getTrueResistance500() { return trueResistance500; }
    public void setTrueResistance500(int v) { trueResistance500 = v; }
    public double getResistanceRH20() { return resistanceRH20; }
    public void setResistanceRH20(double v) { resistanceRH20 = v; }
    public double getResistanceLH20() { return resistanceLH20; }
    public void setResistanceLH20(double v) { resistanceLH20 = v; }
    public double getResistanceT20() { return resistanceT20; }
    public void setResistanceT20(double v) { resistanceT20 = v; }
    public double getResistanceRF20() { return resistanceRF20; }
    public void setResistanceRF20(double v) { resistanceRF20 = v; }
    public double getResistanceLF20() { return resistanceLF20; }
    public void setResistanceLF20(double v) { resistanceLF20 = v; }
    public double getResistanceRH100() { return resistanceRH100; }
    public void setResistanceRH100(double v) { resistanceRH100 = v; }
    public double getResistanceLH100() { return resistanceLH100; }
    public void setResistanceLH100(double v) { resistanceLH100 = v; }
    public double getResistanceT100() { return resistanceT100; }
    public void setResistanceT100(double v) { resistanceT100 = v; }
    public double getResistanceRF100() { return resistanceRF100; }
    public void setResistanceRF100(double v) { resistanceRF100 = v; }
    public double getResistanceLF100() { return resistanceLF100; }
    public void setResistanceLF100(double v) { resistanceLF100 = v; }
    public double getOriginResistanceRH20() { return originResistanceRH20; }
    public void setOriginResistanceRH20(double v) { originResistanceRH20 = v; }
    public double getOriginResistanceLH20() { return originResistanceLH20; }
    public void setOriginResistanceLH20(double v) { originResistanceLH20 = v; }
    public double getOriginResistanceT20() { return originResistanceT20; }
    public void setOriginResistanceT20(double v) { originResistanceT20 = v; }
    public double getOriginResistanceRF20() { return originResistanceRF20; }
    public void setOriginResistanceRF20(double v) { originResistanceRF20 = v; }
    public double getOriginResistanceLF20() { return originResistanceLF20; }
    public void setOriginResistanceLF20(double v) { originResistanceLF20 = v; }
    public double getOriginResistanceRH100() { return originResistanceRH100; }
    public void setOriginResistanceRH100(double v) { originResistanceRH100 = v; }
    public double getOriginResistanceLH100() { return originResistanceLH100; }
    public void setOriginResistanceLH100(double v) { originResistanceLH100 = v; }
    public double getOriginResistanceT100() { return originResistanceT100; }
    public void setOriginResistanceT100(double v) { originResistanceT100 = v; }
    public double getOriginResistanceRF100() { return originResistanceRF100; }
    public void setOriginResistanceRF100(double v) { originResistanceRF100 = v; }
    public double getOriginResistanceLF100() { return originResistanceLF100; }
    public void setOriginResistanceLF100(double v) { originResistanceLF100 = v; }
    public String getOriginResistances() { return originResistances; }
    public void setOriginResistances(String originResistances) { this.originResistances = originResistances; }
    public String getKalman() { return kalman; }

    public double getBodyfat() { return bodyfat; }
    public double getSubfat() { return subfat; }
    public double getVisfat() { return visfat; }
    public double getWater() { return water; }
    public double getMuscle() { return muscle; }
    public double getBone() { return bone; }
    public double getBmr() { return bmr; }
    public int getBodyShape() { return bodyShape; }
    public double getProtein() { return protein; }
    public double getLbm() { return lbm; }
    public double getMuscleMass() { return muscleMass; }
    public int getBodyAge() { return bodyAge; }
    public double getScore() { return score; }
    public double getHeartIndex() { return heartIndex; }

    public double getFatRH() { return fatRH; }
    public void setFatRH(double v) { fatRH = v; }
    public double getFatLH() { return fatLH; }
    public void setFatLH(double v) { fatLH = v; }
    public double getFatT() { return fatT; }
    public void setFatT(double v) { fatT = v; }
    public double getFatRF() { return fatRF; }
    public void setFatRF(double v) { fatRF = v; }
    public double getFatLF() { return fatLF; }
    public void setFatLF(double v) { fatLF = v; }
    public double getMuscleRH() { return muscleRH; }
    public void setMuscleRH(double v) { muscleRH = v; }
    public double getMuscleLH() { return muscleLH; }
    public void setMuscleLH(double v) { muscleLH = v; }
    public double getMuscleT() { return muscleT; }
    public void setMuscleT(double v) { muscleT = v; }
    public double getMuscleRF() { return muscleRF; }
    public void setMuscleRF(double v) { muscleRF = v; }
    public double getMuscleLF() { return muscleLF; }
    public void setMuscleLF(double v) { muscleLF = v; }
    public double getBust() { return bust; }
    public void setBust(double v) { bust = v; }
    public double getWaistline() { return waistline; }
    public void setWaistline(double v) { waistline = v; }
    public double getNeck() { return neck; }
    public void setNeck(double v) { neck = v; }
    public double getHip() { return hip; }
    public void setHip(double v) { hip = v; }
    public double getRightUpperArm() { return rightUpperArm; }
    public void setRightUpperArm(double v) { rightUpperArm = v; }
    public double getLeftUpperArm() { return leftUpperArm; }
    public void setLeftUpperArm(double v) { leftUpperArm = v; }
    public double getRightThigh() { return rightThigh; }
    public void setRightThigh(double v) { rightThigh = v; }
    public double getLeftThigh() { return leftThigh; }
    public void setLeftThigh(double v) { leftThigh = v; }
    public double getPaunch() { return paunch; }
    public void setPaunch(double v) { paunch = v; }
    public double getWhr() { return whr; }
    public void setWhr(double v) { whr = v; }

    // ---- Parcelable: written through Java serialization (all fields are plain values) ----

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<BleScaleData> CREATOR = new Creator<BleScaleData>() {
        @Override
        public BleScaleData createFromParcel(Parcel in) {
            return (BleScaleData) in.readSerializable();
        }

        @Override
        public BleScaleData[] newArray(int size) {
            return new BleScaleData[size];
        }
    };
}
