/*
 * User preference values with int codes 0 to 2 through getValue, plus parcel helpers that write
 * the constant name and rebuild the constant from it with valueOf.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiUserPreference {
	UPRF_NONE(0), UPRF_HOMESPOT(1), UPRF_BLACKLIST(2);

	private final int m_Value;
	WeFiUserPreference(int value) { m_Value = value; }
	public int getValue() { return m_Value; }

    public void writeToParcel(Parcel out) {
    	out.writeString(this.name());
    }

    public static final Parcelable.Creator<WeFiUserPreference> CREATOR = new Parcelable.Creator<WeFiUserPreference>() {
        public WeFiUserPreference createFromParcel(Parcel in) {
            // The string must be one of the three constant names that writeToParcel writes; any
            // other value makes valueOf throw.
            return WeFiUserPreference.valueOf(in.readString());
        }

        public WeFiUserPreference[] newArray(int size) {
            return new WeFiUserPreference[size];
        }
    };

    public int describeContents() {
        return 0;
    }

	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

}
