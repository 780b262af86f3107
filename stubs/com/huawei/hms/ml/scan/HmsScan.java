// Stand-in for HMS Scan Kit (com.huawei.hms.ml.scan.HmsScan), not served by any registry. A real
// scan needs the vendor's scanner and a camera, which can't be had here. One scan result, passed
// back in the result Intent under ScanUtil.RESULT. Only the members this app calls.
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class HmsScan implements Parcelable {

    // Code types, distinct bits so that several can be OR-ed into one set.
    public static final int QRCODE_SCAN_TYPE = 1;
    public static final int DATAMATRIX_SCAN_TYPE = 1 << 1;
    public static final int EAN13_SCAN_TYPE = 1 << 2;
    public static final int CODE128_SCAN_TYPE = 1 << 3;

    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    private HmsScan(Parcel in) {
        originalValue = in.readString();
    }

    /**
     * The text the code holds.
     */
    public String getOriginalValue() {
        return originalValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalValue);
    }

    public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
        @Override
        public HmsScan createFromParcel(Parcel in) {
            return new HmsScan(in);
        }

        @Override
        public HmsScan[] newArray(int size) {
            return new HmsScan[size];
        }
    };
}
