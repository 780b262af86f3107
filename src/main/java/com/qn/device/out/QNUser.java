/*
 * Holds one user's body data for scale calculations, converts it to and from the scale layer's
 * BleUser, and travels between Android components as a Parcelable. init sets the measurement data
 * in one call and returns the same object so it can be chained. toBleUser builds a new BleUser
 * from the user passed to it, while fromBleUser overwrites only the fields a BleUser carries.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package com.qn.device.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.scale.model.BleUser;
import com.qn.device.constant.HeightDecision;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import java.util.Date;

/**
 * The person a scale measures: built by QNBleApi.buildUser (through init), turned into the scale
 * layer's BleUser by toBleUser and back by fromBleUser. Gender is "male" or "female"; height in cm.
 */
public class QNUser implements Parcelable, Cloneable {
    private String userId;
    private int height;
    private String gender;
    private Date birthDay;
    private int athleteType;
    /**
     * Shape and goal start at their NONE values, so a user made with the no-argument constructor
     * has both set even before init runs.
     */
    private UserShape userShape = UserShape.SHAPE_NONE;
    private UserGoal userGoal = UserGoal.GOAL_NONE;
    private double clothesWeight;
    private int index;
    private int secret;
    private QNIndicateConfig indicateConfig;
    /** An algorithm the caller fixed for this user; 0 leaves the choice to shape, goal and device. */
    private int selfhood;
    private HeightDecision heightDecision;
    private boolean adjustBodyAge;
    /**
     * Both flags start true for every new user, whichever constructor made it.
     */
    private boolean measureFat = true;
    private boolean indicateDis = true;

    public QNUser() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one must
     * go in the same place in the other, or every later read is shifted.
     */
    protected QNUser(Parcel in) {
        userId = in.readString();
        height = in.readInt();
        gender = in.readString();
        long birth = in.readLong();
        // -1 is the marker writeToParcel writes for a missing birthday, so it comes back as null.
        birthDay = birth == -1 ? null : new Date(birth);
        athleteType = in.readInt();
        // Enums travel as ordinals, so reordering the constants of UserShape or UserGoal changes
        // what an unparcelled user gets. An ordinal out of range throws
        // ArrayIndexOutOfBoundsException.
        userShape = UserShape.values()[in.readInt()];
        userGoal = UserGoal.values()[in.readInt()];
        clothesWeight = in.readDouble();
        index = in.readInt();
        secret = in.readInt();
        selfhood = in.readInt();
    }

    /**
     * Required by Parcelable; Android uses it to rebuild single users and arrays of users from a
     * Parcel.
     */
    public static final Creator<QNUser> CREATOR = new Creator<QNUser>() {
        @Override
        public QNUser createFromParcel(Parcel in) {
            return new QNUser(in);
        }

        @Override
        public QNUser[] newArray(int size) {
            return new QNUser[size];
        }
    };

    /**
     * Fills every field at once and returns this user; QNBleApi.buildUser checks the values first.
     */
    public QNUser init(String userId, int height, String gender, Date birthDay, int athleteType, UserShape userShape,
                       UserGoal userGoal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthDay = birthDay;
        this.athleteType = athleteType;
        this.userShape = userShape;
        this.userGoal = userGoal;
        this.clothesWeight = clothesWeight;
        this.index = index;
        this.secret = secret;
        this.indicateConfig = indicateConfig;
        return this;
    }

    /**
     * The scale layer's form of the given user, or null when its gender is neither "male" nor
     * "female". A user of a user-management scale also takes its slot index and secret along.
     */
    public BleUser toBleUser(QNUser user, boolean userScale) {
        // Reads the argument's fields, not this object's. Any other gender string, null included,
        // gives null: "Male" fails because the comparison is case-sensitive.
        if (!"male".equals(user.gender) && !"female".equals(user.gender)) {
            return null;
        }
        BleUser bleUser = new BleUser();
        bleUser.setUserId(user.userId);
        bleUser.setHeight(user.height);
        // Uses 1 for male and 0 for female, the same code fromBleUser reads back.
        bleUser.setGender(user.isMale() ? 1 : 0);
        bleUser.setBirthday(user.birthDay);
        bleUser.setAthleteType(user.athleteType);
        // Without userScale the index and secret are not set on the BleUser at all.
        if (userScale) {
            bleUser.setUserIndex(user.index);
            bleUser.setUserKey(user.secret);
        }
        return bleUser;
    }

    /**
     * Takes the person from a scale-layer user (gender 1 male, otherwise female) and returns this.
     */
    public QNUser fromBleUser(BleUser bleUser) {
        // Shape, goal, clothes weight, indicate config, selfhood and the flags are left untouched,
        // so they keep whatever this object held before.
        userId = bleUser.getUserId();
        height = bleUser.getHeight();
        // Any code other than 1, such as 0 or 2, becomes "female".
        gender = bleUser.getGender() == 1 ? "male" : "female";
        birthDay = bleUser.getBirthday();
        athleteType = bleUser.getAthleteType();
        index = bleUser.getUserIndex();
        secret = bleUser.getUserKey();
        return this;
    }

    /**
     * Does the same as fromBleUser but drops the returned reference.
     */
    public void setBleUser(BleUser bleUser) {
        fromBleUser(bleUser);
    }

    @Override
    public QNUser clone() {
        try {
            // super.clone copies every field shallowly, so the copy and the original share the
            // same indicateConfig object.
            QNUser copy = (QNUser) super.clone();
            // Date is mutable, so the birthday is copied to keep changes to one user's date from
            // reaching the other.
            copy.birthDay = birthDay == null ? null : (Date) birthDay.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot be reached because QNUser implements Cloneable; this only turns the checked
            // exception into an error.
            throw new AssertionError(e);
        }
    }

    public String getUserId() {
        return userId;
    }

    public int getHeight() {
        return height;
    }

    public String getGender() {
        return gender;
    }

    public boolean isMale() {
        return "male".equals(gender);
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public UserShape getUserShape() {
        return userShape;
    }

    public UserGoal getUserGoal() {
        return userGoal;
    }

    public int getIndex() {
        return index;
    }

    public int getSecret() {
        return secret;
    }

    public int getSelfhood() {
        return selfhood;
    }

    public void setSelfhood(int selfhood) {
        this.selfhood = selfhood;
    }

    /**
     * Only a positive value counts, so both 0 and negative values leave the algorithm choice open.
     */
    public boolean isSelfhoodValid() {
        return selfhood > 0;
    }

    public HeightDecision getHeightDecision() {
        return heightDecision;
    }

    public boolean isAdjustBodyAge() {
        return adjustBodyAge;
    }

    public boolean isMeasureFat() {
        return measureFat;
    }

    public boolean isIndicateDis() {
        return indicateDis;
    }

    @Override
    public String toString() {
        return "QNUser{userId='" + userId + "', height=" + height + ", gender='" + gender + "', birthDay=" + birthDay
                + ", athleteType=" + athleteType + ", userShape=" + userShape + ", userGoal=" + userGoal
                + ", clothesWeight=" + clothesWeight + ", index=" + index + ", secret=" + secret + ", selfhood=" + selfhood + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(height);
        dest.writeString(gender);
        // A missing birthday is written as -1, which the Parcel constructor maps back to null.
        dest.writeLong(birthDay == null ? -1 : birthDay.getTime());
        dest.writeInt(athleteType);
        dest.writeInt(userShape.ordinal());
        dest.writeInt(userGoal.ordinal());
        dest.writeDouble(clothesWeight);
        dest.writeInt(index);
        dest.writeInt(secret);
        dest.writeInt(selfhood);
    }
}
