/*
 * Names a spot's captive portal login type and parcels it as the constant's name string, which
 * CREATOR reads back.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Captive portal login type of a spot.
 */
public enum WeFiLoginType implements Parcelable {
	UNKNOWN,
	// The portal asks only to accept its terms
	ACCEPT_TERMS,
	// The portal asks for credentials or a form
	SIGN_IN;

	/**
	 * Parcels by constant name, as the sibling enums do; CREATOR reads it back with valueOf.
	 */
	public static final Parcelable.Creator<WeFiLoginType> CREATOR = new Parcelable.Creator<WeFiLoginType>() {
		public WeFiLoginType createFromParcel(Parcel in) {
			// Renaming or removing a constant breaks reading parcels written under the old name,
			// since valueOf throws on an unknown name.
			return WeFiLoginType.valueOf(in.readString());
		}

		public WeFiLoginType[] newArray(int size) {
			return new WeFiLoginType[size];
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
}
