/*
 * Lists how an access point's position was mapped, each with an integer code, and the codes skip
 * 4. FromIntToEnum turns a code into its constant by scanning values(), while the Parcel methods
 * use the constant name instead of the code. Parcelable is not declared, so those methods are
 * called directly.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiMapType {
    MPT_NOT_MAPPED(0),
    MPT_GPS_BACKBONE(1),
    MPT_MML(2),
    MPT_PARTNER(3),

    MPT_AUTO_MAP(5),
    MPT_AUTO_MAP_BY_LBS_CLASSIFICATION(6),
    MPT_LBS_CLASSIFICATION (7),

    MPT_USE_RSPECIFIED_ADDRESS(8),
    MPT_CELL_LOCATION(9);

    private final int m_Value;
    /**
     * Returns the first constant whose code equals mt; for example 7 gives MPT_LBS_CLASSIFICATION,
     * while 4 or any other unlisted code throws a plain Exception with the code in its message.
     */
    public static WeFiMapType FromIntToEnum (int mt) throws Exception
    {
        for (WeFiMapType c : WeFiMapType.values()) {
            if (c.getValue() == mt) {
                return c;
            }
        }

        throw new Exception( "Illegal TMapType: " + mt);
    }

    WeFiMapType(int value) {
        this.m_Value = value;
    }

    public int getValue() {
        return this.m_Value;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        this.writeToParcel(dest);
    }

    public void writeToParcel(Parcel out)
    {
        out.writeString(name ());

    }

    public static final Parcelable.Creator<WeFiMapType> CREATOR = new Parcelable.Creator<WeFiMapType> () {

        @Override
        public WeFiMapType[] newArray (int size) {
            return new WeFiMapType[size];
        }

        @Override
        public WeFiMapType createFromParcel (Parcel in) {
            // The name must match a constant exactly, or valueOf throws.
            return WeFiMapType.valueOf(in.readString ());
        }
    };

}
