/*
 * Lists the outcomes of a find-WiFi request and carries them across a Parcel as the constant's
 * name string.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a find-WiFi request (by address or location).
 */
public enum WeFiFindWiFiResult implements Parcelable {
	SUCCESS,
	// The location was not found, so no search was made
	NO_SPOTS_FOR_LOCATION,
	// The search could not be made
	GENERAL_ERROR;

	/**
	 * Parcels by constant name, as the sibling enums do; CREATOR reads it back with valueOf.
	 */
	public static final Parcelable.Creator<WeFiFindWiFiResult> CREATOR = new Parcelable.Creator<WeFiFindWiFiResult>() {
		public WeFiFindWiFiResult createFromParcel(Parcel in) {
			// valueOf throws IllegalArgumentException if the string read matches none of these
			// names, so writer and reader must share the same constants.
			return WeFiFindWiFiResult.valueOf(in.readString());
		}

		public WeFiFindWiFiResult[] newArray(int size) {
			return new WeFiFindWiFiResult[size];
		}
	};

	public void writeToParcel(Parcel out) {
		out.writeString(name());
	}

	/**
	 * The flags are ignored; this form only forwards to the one-argument writer.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	public int describeContents() {
		return 0;
	}
}
