/*
 * Holds one user's body data and per-scale settings as a Serializable bean, so it can travel
 * inside a serialized ScaleMeasuredBean. Most fields are set through plain setters. Several flags
 * have setters but no getters here. calcAge is the only method with logic: it derives a whole-year
 * age from the stored birthday using the device's current date.
 */
package com.dravanex.scale.model;

import com.dravanex.scale.model.vaconfig.VaScaleConfig;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * The user a measurement is calculated for and the per-user settings sent to the scale. Gender is
 * 1 for male and 0 for female; height in cm.
 */
public class BleUser implements Serializable {
    private String userId;
    private int height;
    private int gender;
    private Date birthday;
    private int athleteType;
    private int algorithm;
    private int userIndex;
    private int userKey;
    private int fatGrade;
    private boolean needSyncUserInfo;
    private boolean visitorMode;
    private boolean changeScaleBodyAge;
    private boolean closeMeasureBodyFat;
    private boolean hideIndicator;
    private boolean hideWeight;
    private boolean closeHeartRate;
    private boolean bleTransfer;
    /**
     * The three config objects are Serializable, and they must stay so. Java serialization of a
     * BleUser walks every non-transient field, and a non-serializable value here would make
     * parcelling a ScaleMeasuredBean fail.
     */
    private VaScaleConfig vaScaleConfig;
    private VaCustomConfig vaCustomConfig;
    private WspCustomConfig wspCustomConfig;

    /**
     * Full years from the birthday to today; 0 without a birthday.
     */
    public int calcAge() {
        if (birthday == null) {
            return 0;
        }
        // Both calendars come from Calendar.getInstance, so they share the default time zone and
        // locale and their fields compare consistently.
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // This is the raw year difference. It is one too high while this year's birthday is still
        // ahead, which the next check corrects.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Month times 100 plus day packs the date into one comparable number; days never exceed
        // 31, so the month always dominates. Month indexes are zero-based on both sides, so they
        // compare correctly. Example: today month 2, day 10 gives 210 and the birthday month 2,
        // day 15 gives 215; 210 < 215, so a year difference of 34 becomes 33.
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        // A birthday later than today gives a negative difference, which is clamped to 0 instead
        // of being returned.
        return Math.max(age, 0);
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public Date getBirthday() { return birthday; }
    public void setBirthday(Date birthday) { this.birthday = birthday; }
    public int getAthleteType() { return athleteType; }
    public void setAthleteType(int athleteType) { this.athleteType = athleteType; }
    public int getAlgorithm() { return algorithm; }
    public void setAlgorithm(int algorithm) { this.algorithm = algorithm; }
    public int getUserIndex() { return userIndex; }
    public void setUserIndex(int userIndex) { this.userIndex = userIndex; }
    public int getUserKey() { return userKey; }
    public void setUserKey(int userKey) { this.userKey = userKey; }
    public int getFatGrade() { return fatGrade; }
    public void setFatGrade(int fatGrade) { this.fatGrade = fatGrade; }
    public void setNeedSyncUserInfo(boolean v) { needSyncUserInfo = v; }
    public boolean isVisitorMode() { return visitorMode; }
    public void setVisitorMode(boolean visitorMode) { this.visitorMode = visitorMode; }
    public void setChangeScaleBodyAge(boolean v) { changeScaleBodyAge = v; }
    public void setCloseMeasureBodyFat(boolean v) { closeMeasureBodyFat = v; }
    public void setHideIndicator(boolean v) { hideIndicator = v; }
    public void setHideWeight(boolean v) { hideWeight = v; }
    public void setCloseHeartRate(boolean v) { closeHeartRate = v; }
    public void setBleTransfer(boolean v) { bleTransfer = v; }
    public VaScaleConfig getVaScaleConfig() { return vaScaleConfig; }
    public void setVaScaleConfig(VaScaleConfig vaScaleConfig) { this.vaScaleConfig = vaScaleConfig; }
    public void setVaCustomConfig(VaCustomConfig vaCustomConfig) { this.vaCustomConfig = vaCustomConfig; }
    public void setWspCustomConfig(WspCustomConfig wspCustomConfig) { this.wspCustomConfig = wspCustomConfig; }
}
