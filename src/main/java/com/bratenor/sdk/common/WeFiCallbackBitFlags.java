/*
 * Gives each callback kind a single-bit int mask, so that masks can be combined with bitwise OR
 * and tested with AND against getValue. The enum itself travels through a Parcel by constant name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiCallbackBitFlags implements Parcelable
{
	NONE(0),
	/**
	 * No constant uses bit 2 (value 4). Example: onRequestStatusChanged | onApListRefreshed = 1 |
	 * 2048 = 2049.
	 */
	onRequestStatusChanged(1<<0),					
	onWeFiSdkServiceVersionReceived(1<<1),			
	onWeFiAutoModeChangedBasic(1<<3),				
	onInitReplyBasic(1<<4),							
	onInternetSearchEndedBasic(1<<5),					
	onWeFiBasicStateReceived(1<<6),					
	onInitReplyExtended(1<<7),						
	onWeFiAutoModeChangedExtended(1<<8),				
	onInternetSearchEndedExtended(1<<9),				
	onConnectionStateChanged(1<<10),					
	onApListRefreshed(1<<11),							
	onApListRefreshedNoChange(1<<12),					
	onConnectRequestEnded(1<<13),						
	onPasswordSet(1<<14),								
	onFindWiFiResult(1<<15),							
	onWeFiExtendedStateReceived(1<<16),
	onWiFiStateChanged(1<<17),
	/**
	 * As an int, 0xffffffff is -1 with every bit set, so it matches every flag.
	 */
	ALL(0xffffffff);
	
	// Enum BIT Flag Value 	
	private final int m_Value; 

	public static final Parcelable.Creator<WeFiCallbackBitFlags> CREATOR = new Parcelable.Creator<WeFiCallbackBitFlags>() {		
		public WeFiCallbackBitFlags createFromParcel(Parcel in) {
			return WeFiCallbackBitFlags.valueOf(in.readString());
		}

		public WeFiCallbackBitFlags[] newArray(int size) {
			return new WeFiCallbackBitFlags[size];
		}
	};

	public void writeToParcel(Parcel out) {
		out.writeString(name());
	}

	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	private WeFiCallbackBitFlags(int value) {
		m_Value = value;
	}

	public int getValue() {
		return m_Value;
	}

}
