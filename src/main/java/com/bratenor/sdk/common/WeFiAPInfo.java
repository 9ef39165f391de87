/*
 * Holds what is known about one Wi-Fi access point (SSID, BSSID bytes, encryption, signal,
 * internet status, access flags and optional extended data) and moves it between processes as an
 * Android Parcelable. Getters and setters fill the fields. writeToParcel emits a fixed sequence of
 * presence flags and values. readFromParcel, reached through CREATOR and the private Parcel
 * constructor, consumes the same sequence in the same order. Both parcel methods pass any
 * exception to SdkLog.Err instead of throwing it.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.sdk.util.SdkLog;

public class WeFiAPInfo implements Parcelable{

	private String m_ssid;
	private byte[] m_bssid;
	private WeFiEncryptionType m_encType;
	private WeFiSignalStrength m_signalStrength;
	private WeFiUserPreference m_userPreference;
	private boolean m_hasProfile;
	private boolean m_isInWhiteList;
	private short m_rssi;
	private WeFiInternetStatus m_internetStatus;
	private boolean m_canBeAccessed;
	private boolean m_shadowed;
	private WeFiExtendedApInfo m_extendedInfo;

	public WeFiAPInfo() {
	}

	private WeFiAPInfo(Parcel in) {
		readFromParcel(in);
	}

	public String getSSID() {
		return m_ssid;
	}

	/**
	 * Stores a copy made with new String, which throws NullPointerException when ssid is null.
	 */
	public void setSSID(String ssid) {
		this.m_ssid = new String(ssid);
	}

	/**
	 * Returns the stored array itself, so changes the caller makes alter this object; setBSSID, by
	 * contrast, stores a clone.
	 */
	public byte[] getBSSID() {
		return m_bssid;
	}

	public String getBSSIDAsString() {
		return getBSSIDAsString(':', true);
	}
	
	/**
	 * Renders each byte as unsigned lower-case hex followed by sep, then drops the final sep. For
	 * bytes {0x0a, 0xff} with ':' and padding the result is "0a:ff"; without padding it is "a:ff".
	 * A null or empty BSSID gives an empty string.
	 */
	public String getBSSIDAsString(char sep, boolean padByZero ) {
		if (m_bssid == null || m_bssid.length == 0){
			return "";
		}
		int lngth = m_bssid.length;
		StringBuilder sb = new StringBuilder(lngth * 3);
		for (int i = 0; i < lngth; ++i){
			// Masking with 0xff turns a negative byte such as -1 into 255, so toHexString yields
			// "ff" rather than "ffffffff".
			int b = m_bssid[i] & 0xff;
			if (padByZero && b < 16){
				sb.append('0');
			}
			sb.append(Integer.toHexString(b));
			sb.append(sep);
		}
		// The empty case returned above, so at least one trailing separator is here to remove.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
	
	public void setBSSID(byte[] bssid) {
		// clone throws NullPointerException when bssid is null; the copy keeps later changes to
		// the caller's array out of this object.
		this.m_bssid = bssid.clone();
	}
	
	public boolean isBssidEmpty() {
		return (getBSSID() == null || getBSSID().length == 0);
	}
	
	/**
	 * A null encryption type counts as encrypted here, since neither comparison matches.
	 */
	public boolean isUnencrypted() {
		return (getEncType() == WeFiEncryptionType.NOT_ENCRYPTED || getEncType() == WeFiEncryptionType.UNKNOWN_ENC);	
	}

	public WeFiEncryptionType getEncType() {
		return m_encType;
	}

	public void setEncType(WeFiEncryptionType encType) {
		this.m_encType = encType;
	}

	public WeFiSignalStrength getSignalStrength() {
		return m_signalStrength;
	}

	public void setSignalStrength(WeFiSignalStrength signalStrength) {
		this.m_signalStrength = signalStrength;
	}

	public WeFiUserPreference getUserPreference() {
		return m_userPreference;
	}

	public void setUserPreference(WeFiUserPreference userPreference) {
		this.m_userPreference = userPreference;
	}

	public boolean getHasProfile() {
		return m_hasProfile;
	}

	public void setHasProfile(boolean hasProfile) {
		this.m_hasProfile = hasProfile;
	}

	public boolean getIsInWhiteList() {
		return m_isInWhiteList;
	}

	public void setIsInWhiteList(boolean isInWhiteList) {
		this.m_isInWhiteList = isInWhiteList;
	}

	public short getRssi() {
		return m_rssi;
	}

	public void setRssi(short rssi) {
		this.m_rssi = rssi;
	}

	/**
	 * True only for WF_INTERNET_VERIFIED; every other status, including null, reads as false.
	 */
	public boolean getVerified() {
		return m_internetStatus == WeFiInternetStatus.WF_INTERNET_VERIFIED;
	}

	/**
	 * Passing false replaces any current status, not only VERIFIED, with WF_INTERNET_UNKNOWN.
	 */
	public void setVerified(boolean verified) {
		if (verified) {
			this.m_internetStatus = WeFiInternetStatus.WF_INTERNET_VERIFIED;
		} else {
			this.m_internetStatus = WeFiInternetStatus.WF_INTERNET_UNKNOWN;
		}
	}
	
	public WeFiInternetStatus getInternetStatus() {
		return m_internetStatus;
	}

	public void setInternetStatus(WeFiInternetStatus internetStatus) {
		this.m_internetStatus = internetStatus;
	}

	public boolean getCanBeAccessed() {
		return m_canBeAccessed;
	}

	public void setCanBeAccessed(boolean canBeAccessed) {
		this.m_canBeAccessed = canBeAccessed;
	}

	public boolean getShadowed() {
		return m_shadowed;
	}

	public void setShadowed(boolean shadowed) {
		this.m_shadowed = shadowed;
	}
	
	public WeFiExtendedApInfo getWeFiExtendedApInfo() {
		return m_extendedInfo;
	}
	
	public void setWeFiExtendedApInfo(WeFiExtendedApInfo weFiExtendedApInfo) {
		this.m_extendedInfo = weFiExtendedApInfo;
	}

	/**
	 * Order written: SSID flag and string, BSSID length and bytes, encryption flag and value,
	 * signal flag and value, a three-element boolean array (verified, accessible, shadowed), then
	 * extended-info flag and value. readFromParcel reads exactly this order, so a change must be
	 * made to both.
	 */
	public void writeToParcel(Parcel out) {
		try {
			if (m_ssid != null) {
				out.writeByte((byte) 1);
				out.writeString(m_ssid);
			} else {
				out.writeByte((byte) 0);
			}
			// A null or empty BSSID is written as length 0, which readFromParcel turns back into
			// null.
			if (m_bssid != null && m_bssid.length > 0) {
				out.writeInt(m_bssid.length);
				out.writeByteArray(m_bssid);
			} else {
				out.writeInt(0);
			}
			if (m_encType != null) {
				out.writeByte((byte) 1);
				m_encType.writeToParcel(out);
			} else {
				out.writeByte((byte) 0);
			}
			if (m_signalStrength != null) {
				out.writeByte((byte) 1);
				m_signalStrength.writeToParcel(out);
			} else {
				out.writeByte((byte) 0);
			}
			// Only whether the internet status is verified travels; on reading, any other status
			// comes back as WF_INTERNET_UNKNOWN through setVerified.
			boolean[] boolArr = new boolean[] { getVerified(), m_canBeAccessed,
					m_shadowed };
			out.writeBooleanArray(boolArr);
			if (m_extendedInfo!=null){
				out.writeByte((byte) 1);
				m_extendedInfo.writeToParcel(out);
			} else {
				out.writeByte((byte) 0);
			}
		} catch (Exception e) {
			SdkLog.Err(e);
		}
	}

	public void readFromParcel(Parcel in) {
		try {
			byte memberExists = in.readByte();
			if (memberExists == 1) {
				m_ssid = in.readString();
			} else {
				m_ssid = null;
			}
			int bssidLngth = in.readInt();
			if (bssidLngth > 0) {
				// The array is sized from the length written before it, so that readByteArray
				// finds the length it expects.
				m_bssid = new byte[bssidLngth];
				in.readByteArray(m_bssid);
			} else {
				m_bssid = null;
			}
			memberExists = in.readByte();
			if (memberExists == 1) {
				// valueOf throws IllegalArgumentException for a name the enum lacks; the catch
				// below logs it, and the fields after this point are not read.
				m_encType = WeFiEncryptionType.valueOf(in.readString());
			} else {
				m_encType = null;
			}
			memberExists = in.readByte();
			if (memberExists == 1) {
				m_signalStrength = WeFiSignalStrength.valueOf(in.readString());
			} else {
				m_signalStrength = null;
			}
			boolean boolArr[] = new boolean[3];
			in.readBooleanArray(boolArr);
			setVerified(boolArr[0]);
			m_canBeAccessed = boolArr[1];
			m_shadowed = boolArr[2];
			memberExists = in.readByte();
			if (memberExists == 1) {
				// An existing extended-info object is reused and overwritten rather than replaced.
				if (m_extendedInfo==null){
					m_extendedInfo = new WeFiExtendedApInfo();					
				}
				m_extendedInfo.readFromParcel(in);
			} else {
				m_extendedInfo = null;
			}
		} catch (Exception e) {
			SdkLog.Err(e);
		}
	}

	public static final Parcelable.Creator<WeFiAPInfo> CREATOR = new Parcelable.Creator<WeFiAPInfo>() {
		public WeFiAPInfo createFromParcel(Parcel in) {
			return new WeFiAPInfo(in);
		}

		public WeFiAPInfo[] newArray(int size) {
			return new WeFiAPInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		writeToParcel(out);
	}
	
	/**
	 * Produces " { ssid,I=status,Enc=type,accsd=bool,Shdwd=bool,extInf:CP=bool,CAT=category }",
	 * with extInf:null when no extended info is set.
	 */
	public String toString(){
		String extInf="null";
		if (m_extendedInfo!=null)
		{
			extInf = String.format("CP=%b,CAT=%s", m_extendedInfo.getIsCaptivePortal(), m_extendedInfo.getCategory().toString());
		}		
		String res = String.format(" { %s,I=%s,Enc=%s,accsd=%b,Shdwd=%b,extInf:%s }",
				m_ssid,				
				m_internetStatus,
				m_encType,
				m_canBeAccessed,
				m_shadowed,
				extInf);
		return res;
	}

}
