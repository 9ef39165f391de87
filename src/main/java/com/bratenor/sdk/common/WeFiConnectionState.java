package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents Connection State
 */
public enum WeFiConnectionState implements Parcelable {
	// Wifi adapter is off
	WIFI_OFF(0),
    // Wifi is on but idle
	IDLE(1),
    // Wifi is scanning
	SEARCHING(2), 				
    // Associating with spot
	ASSOCIATING(3), 			
    // In DHCP phase
	DHCP_PHASE(4), 			
    // Checking internet/probing
	CHECKING_INTERNET(5),	
    // Internet is fine
	INTERNET(6), 				
    // No internet detected
	NO_INTERNET(7), 			
    // state is not known yet (for basic sdk)
	UNKNOWN(8);					

	// Enum Connection State Value 
	private final int m_Value; 

	/**
	 * Parcels by constant name, so the numeric value is not sent. Renaming a constant breaks
	 * reading, and an unknown name throws.
	 */
	public static final Parcelable.Creator<WeFiConnectionState> CREATOR = new Parcelable.Creator<WeFiConnectionState>() {		
		public WeFiConnectionState createFromParcel(Parcel in) {
			return WeFiConnectionState.valueOf(in.readString());
		}

		public WeFiConnectionState[] newArray(int size) {
			return new WeFiConnectionState[size];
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

	/**
	 * Values 0 to 8 follow declaration order. UNKNOWN (8) is the initial state of WeFiBasicState.
	 */
	private WeFiConnectionState(int value) {
		m_Value = value;
	}

	public int getValue() {
		return m_Value;
	}
}
