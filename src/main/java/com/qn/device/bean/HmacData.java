/*
 * Holds one scale measurement record as plain mutable state: device identity, body values, two
 * sets of per-segment resistances, adjustment values, a raw comma-separated resistance string and
 * a nested OtherParams object. Values come in through the all-argument constructor or the setters
 * and go out through the getters, with no validation anywhere. Only the two eight-flag checks and
 * the ten origin-resistance getters compute anything. The origin getters parse originResistances
 * again on every call, so a later setOriginResistances changes what they return.
 */
package com.qn.device.bean;

import android.text.TextUtils;

/**
 * Fields are plain and unsynchronized, so an instance shared between threads needs outside
 * coordination.
 */
public class HmacData {

    private String mac;
    private String bleName;
    private String modelId;
    /**
     * Read by isEightScale (value 1) and isNewEightScale (value 2); any other value, including 0,
     * makes both checks false.
     */
    private int eightFlag;
    private int category;
    private int userScaleFlag;
    private double weight;
    /**
     * Kept apart from measureTimeFormat; no code here keeps the two consistent when only one of
     * them is set.
     */
    private long measureTime;
    private String measureTimeFormat;
    private int heartRate;
    private double stature;
    private double bmi;
    private double bodyFatRate;
    private int method;
    private int resistance50;
    private int resistance500;
    /**
     * These ten segment fields are stored as given and are never derived from, or checked against,
     * the entries parsed out of originResistances.
     */
    private double res20LeftArm;
    private double res20LeftLeg;
    private double res20RightArm;
    private double res20RightLeg;
    private double res20Trunk;
    private double res100LeftArm;
    private double res100LeftLeg;
    private double res100RightArm;
    private double res100RightLeg;
    private double res100Trunk;
    /**
     * The current and last adjustment values are four separate fields; no code here links or
     * updates one from another.
     */
    private int resistance50Adjust;
    private int resistance500Adjust;
    private int lastResistance50Adjust;
    private int lastResistance500Adjust;
    /**
     * Comma-separated numbers that originResistanceAt reads by position: entries 0 to 4 feed the
     * 20 getters (LH, RH, LF, RF, T) and entries 5 to 9 feed the 100 getters in the same order.
     */
    private String originResistances;
    private String kalman;
    /**
     * Stored as the reference passed in and may be null; getOtherParams hands back that same
     * object.
     */
    private OtherParams otherParams;

    /**
     * Assigns every argument unchanged in field order. Many neighbouring parameters share the
     * double or int type, so two swapped arguments still compile and land in the wrong fields.
     */
    public HmacData(String mac, String bleName, String modelId, int eightFlag, int category, int userScaleFlag,
                    double weight, long measureTime, String measureTimeFormat, int heartRate, double stature,
                    double bmi, double bodyFatRate, int method, int resistance50, int resistance500,
                    double res20LeftArm, double res20LeftLeg, double res20RightArm, double res20RightLeg,
                    double res20Trunk, double res100LeftArm, double res100LeftLeg, double res100RightArm,
                    double res100RightLeg, double res100Trunk, int resistance50Adjust, int resistance500Adjust,
                    int lastResistance50Adjust, int lastResistance500Adjust, String originResistances,
                    String kalman, OtherParams otherParams) {
        this.mac = mac;
        this.bleName = bleName;
        this.modelId = modelId;
        this.eightFlag = eightFlag;
        this.category = category;
        this.userScaleFlag = userScaleFlag;
        this.weight = weight;
        this.measureTime = measureTime;
        this.measureTimeFormat = measureTimeFormat;
        this.heartRate = heartRate;
        this.stature = stature;
        this.bmi = bmi;
        this.bodyFatRate = bodyFatRate;
        this.method = method;
        this.resistance50 = resistance50;
        this.resistance500 = resistance500;
        this.res20LeftArm = res20LeftArm;
        this.res20LeftLeg = res20LeftLeg;
        this.res20RightArm = res20RightArm;
        this.res20RightLeg = res20RightLeg;
        this.res20Trunk = res20Trunk;
        this.res100LeftArm = res100LeftArm;
        this.res100LeftLeg = res100LeftLeg;
        this.res100RightArm = res100RightArm;
        this.res100RightLeg = res100RightLeg;
        this.res100Trunk = res100Trunk;
        this.resistance50Adjust = resistance50Adjust;
        this.resistance500Adjust = resistance500Adjust;
        this.lastResistance50Adjust = lastResistance50Adjust;
        this.lastResistance500Adjust = lastResistance500Adjust;
        this.originResistances = originResistances;
        this.kalman = kalman;
        this.otherParams = otherParams;
    }

    // Reads one entry of the comma-separated origin resistances; 0 when none are present.
    private double originResistanceAt(int index) {
        // TextUtils.isEmpty is true for both null and "", so a missing string falls through to 0
        // and is never split.
        if (!TextUtils.isEmpty(this.originResistances) && this.originResistances.contains(",")) {
            // String.split drops trailing empty entries, so "1,2," yields two entries. An empty
            // middle entry, as in "1,,3", reaches parseDouble as "" and throws
            // NumberFormatException.
            return Double.parseDouble(this.originResistances.split(",")[index]);
        }
        return 0;
    }

    /**
     * The 20 group at indices 0 to 4 needs at least five entries; fewer entries make the later
     * getters in the group throw instead of returning 0.
     */
    public double getOriginResistanceLH20() {
        return originResistanceAt(0);
    }

    public double getOriginResistanceRH20() {
        return originResistanceAt(1);
    }

    public double getOriginResistanceLF20() {
        return originResistanceAt(2);
    }

    public double getOriginResistanceRF20() {
        return originResistanceAt(3);
    }

    public double getOriginResistanceT20() {
        return originResistanceAt(4);
    }

    /**
     * The 100 group starts at index 5, so these five getters need all ten entries to be present.
     */
    public double getOriginResistanceLH100() {
        return originResistanceAt(5);
    }

    public double getOriginResistanceRH100() {
        return originResistanceAt(6);
    }

    public double getOriginResistanceLF100() {
        return originResistanceAt(7);
    }

    public double getOriginResistanceRF100() {
        return originResistanceAt(8);
    }

    public double getOriginResistanceT100() {
        return originResistanceAt(9);
    }

    public String getMac() {
        return mac;
    }

    public String getBleName() {
        return bleName;
    }

    public String getModelId() {
        return modelId;
    }

    public int getEightFlag() {
        return eightFlag;
    }

    /**
     * True only for flag 1, so it is false for a flag-2 device; use isNewEightScale to detect that
     * case.
     */
    public boolean isEightScale() {
        return this.eightFlag == 1;
    }

    /**
     * True only for flag 2; at most one of the two eight-flag checks can be true at a time.
     */
    public boolean isNewEightScale() {
        return this.eightFlag == 2;
    }

    public int getCategory() {
        return category;
    }

    public int getUserScaleFlag() {
        return userScaleFlag;
    }

    public double getWeight() {
        return weight;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    public String getMeasureTimeFormat() {
        return measureTimeFormat;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public double getStature() {
        return stature;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBodyFatRate() {
        return bodyFatRate;
    }

    public int getMethod() {
        return method;
    }

    public int getResistance50() {
        return resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public double getRes20LeftArm() {
        return res20LeftArm;
    }

    public double getRes20LeftLeg() {
        return res20LeftLeg;
    }

    public double getRes20RightArm() {
        return res20RightArm;
    }

    public double getRes20RightLeg() {
        return res20RightLeg;
    }

    public double getRes20Trunk() {
        return res20Trunk;
    }

    public double getRes100LeftArm() {
        return res100LeftArm;
    }

    public double getRes100LeftLeg() {
        return res100LeftLeg;
    }

    public double getRes100RightArm() {
        return res100RightArm;
    }

    public double getRes100RightLeg() {
        return res100RightLeg;
    }

    public double getRes100Trunk() {
        return res100Trunk;
    }

    public int getResistance50Adjust() {
        return resistance50Adjust;
    }

    public int getResistance500Adjust() {
        return resistance500Adjust;
    }

    public int getLastResistance50Adjust() {
        return lastResistance50Adjust;
    }

    public int getLastResistance500Adjust() {
        return lastResistance500Adjust;
    }

    /**
     * Returns the raw string unchanged; the ten origin getters are the parsed view of it.
     */
    public String getOriginResistances() {
        return originResistances;
    }

    public String getKalman() {
        return kalman;
    }

    /**
     * Returns the stored object itself, so changing it through its setters changes this record
     * too.
     */
    public OtherParams getOtherParams() {
        return otherParams;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    /**
     * Changing the flag changes the results of isEightScale and isNewEightScale right away,
     * because both read it on every call.
     */
    public void setEightFlag(int eightFlag) {
        this.eightFlag = eightFlag;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setUserScaleFlag(int userScaleFlag) {
        this.userScaleFlag = userScaleFlag;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public void setMeasureTimeFormat(String measureTimeFormat) {
        this.measureTimeFormat = measureTimeFormat;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setStature(double stature) {
        this.stature = stature;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public void setBodyFatRate(double bodyFatRate) {
        this.bodyFatRate = bodyFatRate;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public void setRes20LeftArm(double res20LeftArm) {
        this.res20LeftArm = res20LeftArm;
    }

    public void setRes20LeftLeg(double res20LeftLeg) {
        this.res20LeftLeg = res20LeftLeg;
    }

    public void setRes20RightArm(double res20RightArm) {
        this.res20RightArm = res20RightArm;
    }

    public void setRes20RightLeg(double res20RightLeg) {
        this.res20RightLeg = res20RightLeg;
    }

    public void setRes20Trunk(double res20Trunk) {
        this.res20Trunk = res20Trunk;
    }

    public void setRes100LeftArm(double res100LeftArm) {
        this.res100LeftArm = res100LeftArm;
    }

    public void setRes100LeftLeg(double res100LeftLeg) {
        this.res100LeftLeg = res100LeftLeg;
    }

    public void setRes100RightArm(double res100RightArm) {
        this.res100RightArm = res100RightArm;
    }

    public void setRes100RightLeg(double res100RightLeg) {
        this.res100RightLeg = res100RightLeg;
    }

    public void setRes100Trunk(double res100Trunk) {
        this.res100Trunk = res100Trunk;
    }

    public void setResistance50Adjust(int resistance50Adjust) {
        this.resistance50Adjust = resistance50Adjust;
    }

    public void setResistance500Adjust(int resistance500Adjust) {
        this.resistance500Adjust = resistance500Adjust;
    }

    public void setLastResistance50Adjust(int lastResistance50Adjust) {
        this.lastResistance50Adjust = lastResistance50Adjust;
    }

    public void setLastResistance500Adjust(int lastResistance500Adjust) {
        this.lastResistance500Adjust = lastResistance500Adjust;
    }

    /**
     * No parsed values are cached, so the ten origin getters reflect the new string on their next
     * call; null or a string without a comma makes them all return 0.
     */
    public void setOriginResistances(String originResistances) {
        this.originResistances = originResistances;
    }

    public void setKalman(String kalman) {
        this.kalman = kalman;
    }

    public void setOtherParams(OtherParams otherParams) {
        this.otherParams = otherParams;
    }

    /**
     * Static nested holder with no link to an outer HmacData, so one instance could be passed to
     * several records and edits would show in all of them.
     */
    public static class OtherParams {

        private int platform;
        private String sdkVersion;
        private String appId;
        private String ruleVersion;
        /**
         * Held as a long while addedIndexFlag is an int; the constructor takes the two in that
         * order, one after the other.
         */
        private long bodyIndexFlag;
        private int addedIndexFlag;
        private String gender;
        private int age;
        private double userHeight;
        private int sportMode;
        private String algorithmVersion;

        /**
         * Stores each argument unchanged; nothing here checks age, userHeight or the version
         * strings for range, null or emptiness.
         */
        public OtherParams(int platform, String sdkVersion, String appId, String ruleVersion,
                           long bodyIndexFlag, int addedIndexFlag, String gender, int age,
                           double userHeight, int sportMode, String algorithmVersion) {
            this.platform = platform;
            this.sdkVersion = sdkVersion;
            this.appId = appId;
            this.ruleVersion = ruleVersion;
            this.bodyIndexFlag = bodyIndexFlag;
            this.addedIndexFlag = addedIndexFlag;
            this.gender = gender;
            this.age = age;
            this.userHeight = userHeight;
            this.sportMode = sportMode;
            this.algorithmVersion = algorithmVersion;
        }

        public int getPlatform() {
            return platform;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public String getAppId() {
            return appId;
        }

        public String getRuleVersion() {
            return ruleVersion;
        }

        public long getBodyIndexFlag() {
            return bodyIndexFlag;
        }

        public int getAddedIndexFlag() {
            return addedIndexFlag;
        }

        public String getGender() {
            return gender;
        }

        public int getAge() {
            return age;
        }

        public double getUserHeight() {
            return userHeight;
        }

        public int getSportMode() {
            return sportMode;
        }

        public String getAlgorithmVersion() {
            return algorithmVersion;
        }

        public void setPlatform(int platform) {
            this.platform = platform;
        }

        public void setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setRuleVersion(String ruleVersion) {
            this.ruleVersion = ruleVersion;
        }

        public void setBodyIndexFlag(long bodyIndexFlag) {
            this.bodyIndexFlag = bodyIndexFlag;
        }

        public void setAddedIndexFlag(int addedIndexFlag) {
            this.addedIndexFlag = addedIndexFlag;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setUserHeight(double userHeight) {
            this.userHeight = userHeight;
        }

        public void setSportMode(int sportMode) {
            this.sportMode = sportMode;
        }

        public void setAlgorithmVersion(String algorithmVersion) {
            this.algorithmVersion = algorithmVersion;
        }
    }
}
