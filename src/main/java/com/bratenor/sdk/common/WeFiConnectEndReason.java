package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents Connection Disconnected Reason
 */
public enum WeFiConnectEndReason implements Parcelable{
	// Normal disconnect
	SUCCESS(0),
	// Unexpected in-connection spot lost
	SPOT_LOST(1),
    // Unable to find a proper spot
	TIMEOUT(2),
    // Password rejected, or portal authentication failed
	INVALID_SPOT(3),
    // Wifi is off, no connection
	WIFI_OFF(4),
    // Switch to auto mode caused disconnection
	SWITCHED_TO_AUTO(5);
	
	// Enum End Reason Value  
	private final int m_Value;

	/**
	 * Parcels by constant name. Renaming a constant breaks reading, and an unknown name throws
	 * from valueOf.
	 */
	public static final Parcelable.Creator<WeFiConnectEndReason> CREATOR = new Parcelable.Creator<WeFiConnectEndReason>() {		
		public WeFiConnectEndReason createFromParcel(Parcel in) {
			return WeFiConnectEndReason.valueOf(in.readString());
		}

		public WeFiConnectEndReason[] newArray(int size) {
			return new WeFiConnectEndReason[size];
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

	private WeFiConnectEndReason(int value) {
		m_Value = value;
	}

	/**
	 * Values run 0 to 5 in declaration order, but only the name crosses a parcel.
	 */
	public int getValue() {
		return m_Value;
	}
}
