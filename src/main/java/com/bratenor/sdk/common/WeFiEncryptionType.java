/*
 * Lists the encryption kinds a network can report, each with a fixed integer code, and lets a
 * value cross a Parcel. Writing stores only the constant's name, and CREATOR turns that name back
 * into the constant with valueOf.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiEncryptionType implements Parcelable {

	UNKNOWN_ENC(-1),

	NOT_ENCRYPTED(0),

	GENERAL_ENCRYPTED(1),

	WEP_ENCRYPTED(2),

	WPA_ENCRYPTED(3),

	WPA2_ENCRYPTED(4);

	private final int m_Value;

	WeFiEncryptionType(int value) {
		this.m_Value = value;
	}

	public int getValue() {
		return this.m_Value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		this.writeToParcel(dest);
	}

	public void writeToParcel(Parcel out) {
		// The integer code is not written, so both sides must share the same constant names.
		out.writeString(name());

	}

	public static final Parcelable.Creator<WeFiEncryptionType> CREATOR = new Parcelable.Creator<WeFiEncryptionType>() {

		@Override
		public WeFiEncryptionType[] newArray(int size) {
			return new WeFiEncryptionType[size];
		}

		@Override
		public WeFiEncryptionType createFromParcel(Parcel in) {
			// valueOf throws IllegalArgumentException for a name with no matching constant and
			// NullPointerException for null.
			return WeFiEncryptionType.valueOf(in.readString());
		}
	};

}
