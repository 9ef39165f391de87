/*
 * Three-state outcome of an internet check, each with an integer code. It has Parcel-style methods
 * and a CREATOR but does not declare Parcelable, so the methods are called directly: writing
 * stores the constant name and reading maps it back with valueOf.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiInternetStatus {
    WF_INTERNET_UNKNOWN(0),
    WF_NO_INTERNET(1),
    WF_INTERNET_VERIFIED(2);

    private final int m_Value;

    WeFiInternetStatus(int value) {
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

    public void writeToParcel(Parcel out) {
        // Writes only the name; the integer code is not sent.
        out.writeString(name());

    }

    public static final Parcelable.Creator<WeFiInternetStatus> CREATOR = new Parcelable.Creator<WeFiInternetStatus>() {

        public WeFiInternetStatus[] newArray(int size) {
            return new WeFiInternetStatus[size];
        }

        public WeFiInternetStatus createFromParcel(Parcel in) {
            // An unknown or null name throws instead of returning a default.
            return WeFiInternetStatus.valueOf(in.readString());
        }
    };

}
