/*
 * Lists captive portal payment types with numeric codes. It declares Parcelable-style methods and
 * a CREATOR without implementing Parcelable. It writes the constant name and reads it back with
 * valueOf, which throws IllegalArgumentException for an unknown name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiCaptivePayType {
	PYT_UNKNOWN(0),
    PYT_PAID(1),
    PYT_FREE(2),
    PYT_MEMBERSHIP(3);
	
	// Enum Pay Type Value  
	private final int m_Value;

	public static final Parcelable.Creator<WeFiCaptivePayType> CREATOR = new Parcelable.Creator<WeFiCaptivePayType>() {		
		public WeFiCaptivePayType createFromParcel(Parcel in) {
			return WeFiCaptivePayType.valueOf(in.readString());
		}

		public WeFiCaptivePayType[] newArray(int size) {
			return new WeFiCaptivePayType[size];
		}
	};

	public void writeToParcel(Parcel out) {
		out.writeString(name());
	}

	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}
	
	public int describeContents() {		
		return 0;
	}

	private WeFiCaptivePayType(int value) {
		m_Value = value;
	}

	public int getValue() {
		return m_Value;
	}

}
