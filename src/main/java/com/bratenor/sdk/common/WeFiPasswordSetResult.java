/*
 * Reports whether a spot accepted a password, writing the constant's name to a Parcel and
 * rebuilding it by name on the other side.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of setting a spot's password, sent with IWeFiClientCallback.onPasswordSet.
 */
public enum WeFiPasswordSetResult implements Parcelable {
	SUCCESS,
	// The spot rejected the password
	INVALID_PASSWORD;

	/**
	 * Parcels by constant name, as the sibling enums do; CREATOR reads it back with valueOf.
	 */
	public static final Parcelable.Creator<WeFiPasswordSetResult> CREATOR = new Parcelable.Creator<WeFiPasswordSetResult>() {
		public WeFiPasswordSetResult createFromParcel(Parcel in) {
			return WeFiPasswordSetResult.valueOf(in.readString());
		}

		public WeFiPasswordSetResult[] newArray(int size) {
			return new WeFiPasswordSetResult[size];
		}
	};

	/**
	 * Writing the name rather than the ordinal means reordering constants keeps older parcels
	 * readable.
	 */
	public void writeToParcel(Parcel out) {
		out.writeString(name());
	}

	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	public int describeContents() {
		// Returns 0 because the parcel holds only a string and no file descriptors.
		return 0;
	}
}
