/*
 * Gives the reason a WiFi internet search stopped, from success to the cases where spots were
 * found but none gave open internet. The value moves across a Parcel by its constant name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a search for internet over WiFi ended.
 */
public enum WeFiSearchEndReason implements Parcelable {
	SUCCESS,
	// The user switched to manual mode
	SWITCHED_TO_MANUAL,
	NO_SPOTS,
	// Spots exist, but none verified internet
	NO_INTERNET_SPOT_EXIST,
	// Only captive portals that ask to accept terms
	CAPTIVE_ACCEPT_EXIST,
	// Only captive portals that ask to sign in
	CAPTIVE_SIGNIN_EXIST,
	ONLY_LOCKED;

	/**
	 * Parcels by constant name, as the sibling enums do; CREATOR reads it back with valueOf.
	 */
	public static final Parcelable.Creator<WeFiSearchEndReason> CREATOR = new Parcelable.Creator<WeFiSearchEndReason>() {
		public WeFiSearchEndReason createFromParcel(Parcel in) {
			return WeFiSearchEndReason.valueOf(in.readString());
		}

		public WeFiSearchEndReason[] newArray(int size) {
			return new WeFiSearchEndReason[size];
		}
	};

	/**
	 * Because writing is by name, CREATOR's valueOf needs an identical constant name on the
	 * reading side; a mismatched name throws IllegalArgumentException.
	 */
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
