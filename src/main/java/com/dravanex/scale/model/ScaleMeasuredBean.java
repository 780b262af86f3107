/*
 * Bundles one scale reading with its user, protocol type and version. generate optionally runs
 * resistance adjusters on this bean and then has the data compute its results in place. It returns
 * the same instance. Parcelling goes through Java serialization, so everything it references must
 * be serializable.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.scale.config.ResistanceAdjust;
import com.dravanex.scale.config.ResistanceAdjustManager;

import java.io.Serializable;

/**
 * A measurement with the user it belongs to, as the measuring side delivers it
 * ("com.dravanex.scale.constant.EXTRA_MEASURED_DATA" / "EXTRA_STORE_DATAS").
 */
public class ScaleMeasuredBean implements Parcelable, Serializable {
    /**
     * A public field outside the getters; being non-transient, it is serialized with the rest.
     */
    public String barCode;
    private BleScaleData data;
    private BleUser user;
    private int scaleProtocolType;
    private int bleScaleVersion;

    public ScaleMeasuredBean() {
    }

    /**
     * Uses the registered adjuster and no extra one.
     */
    public ScaleMeasuredBean generate() {
        return generate(true);
    }

    public ScaleMeasuredBean generate(boolean useRegisteredAdjust) {
        return generate(useRegisteredAdjust, null);
    }

    /**
     * Two-electrode body composition of the data for the user (BleScaleData.init). The adjuster
     * registered in ResistanceAdjustManager (when useRegisteredAdjust) and the given one correct the
     * resistances first.
     */
    public ScaleMeasuredBean generate(boolean useRegisteredAdjust, ResistanceAdjust adjust) {
        // The registered adjuster is fetched on every call and applied only when requested. It
        // runs before the given one, so the given adjuster sees already corrected resistances.
        // Both change this bean before init computes from it.
        ResistanceAdjust registered = ResistanceAdjustManager.getInstance().getResistanceAdapter();
        if (useRegisteredAdjust && registered != null) {
            registered.adjustResistance(this);
        }
        if (adjust != null) {
            adjust.adjustResistance(this);
        }
        // Computes from whatever data and user hold at this point, so both must be set before
        // generate. A null data throws NullPointerException here.
        data.init(data.getMethod(), user, 0);
        // Returns this same mutated object, not a copy, so calls can be chained.
        return this;
    }

    public BleScaleData getData() {
        return data;
    }

    public void setData(BleScaleData data) {
        this.data = data;
    }

    public BleUser getUser() {
        return user;
    }

    public void setUser(BleUser user) {
        this.user = user;
    }

    public int getScaleProtocolType() {
        return scaleProtocolType;
    }

    public void setScaleProtocolType(int scaleProtocolType) {
        this.scaleProtocolType = scaleProtocolType;
    }

    public int getBleScaleVersion() {
        return bleScaleVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written through Java serialization, data and user included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole bean as one serialized object; createFromParcel reverses it with
        // readSerializable and a cast.
        dest.writeSerializable(this);
    }

    public static final Creator<ScaleMeasuredBean> CREATOR = new Creator<ScaleMeasuredBean>() {
        @Override
        public ScaleMeasuredBean createFromParcel(Parcel in) {
            // A serialized value of another type fails here with ClassCastException.
            return (ScaleMeasuredBean) in.readSerializable();
        }

        @Override
        public ScaleMeasuredBean[] newArray(int size) {
            return new ScaleMeasuredBean[size];
        }
    };
}
