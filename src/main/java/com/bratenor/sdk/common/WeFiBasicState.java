/*
 * Bundles the overall connection state, the auto mode flag, the connection bandwidth and the
 * active access point into one Parcelable. writeToParcel and readFromParcel follow the same order:
 * state flag and value, access point flag and nested WeFiAPInfo data, a one-element boolean array
 * for auto mode, then the bandwidth long. Changing one side requires the same change on the other.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.sdk.util.SdkLog;

public class WeFiBasicState implements Parcelable {
	private WeFiConnectionState m_connectionState;
	private boolean m_autoMode;
	private WeFiAPInfo m_activeAP;
	/**
	 * Starts at -1 (DEFAULT_BANDWIDTH) until setBandwidth or a parcel supplies a value.
	 */
	private long m_connectionBandwidth = DEFAULT_BANDWIDTH;
	
	public static final long DEFAULT_BANDWIDTH = -1;

	/**
	 * Connection state starts as UNKNOWN; the Parcel constructor instead takes whatever state the
	 * parcel carries, which may be null.
	 */
	public WeFiBasicState() {
		m_connectionState = WeFiConnectionState.UNKNOWN;
	}

	private WeFiBasicState(Parcel in) {
		readFromParcel(in);

	}
	
	public String toString() {
		String apTxt="null";
		if (m_activeAP!=null){
			apTxt = m_activeAP.toString();			
		}
		// Bandwidth prints with %d, so the unset value shows as Bndwth=-1.
		String res = String.format("{ CnctStt=%s,Auto=%b,Bndwth=%d,actvAp=%s}",
				m_connectionState,
				m_autoMode,
				m_connectionBandwidth,
				apTxt
						);
		return res;
	}


	public WeFiConnectionState getWeFiConnectionState() {
		return m_connectionState;
	}

	public void setWeFiConnectionState(WeFiConnectionState weFiConnectionState) {
		this.m_connectionState = weFiConnectionState;
	}

	public boolean getAutoMode() {
		return m_autoMode;
	}

	public void setAutoMode(boolean autoMode) {
		this.m_autoMode = autoMode;
	}
	
	public long getBandwidth(){
		return m_connectionBandwidth;
	}
	
	public void setBandwidth(long connectionBandwidth){
		m_connectionBandwidth = connectionBandwidth;
	}
	

	public void setActiveAP(WeFiAPInfo activeAP) {
		this.m_activeAP = activeAP;
	}
	
	public WeFiAPInfo getActiveAP() {
		return m_activeAP;
	}

	public void writeToParcel(Parcel out) {
		try {
			if (m_connectionState != null) {
				out.writeByte((byte) 1);
				m_connectionState.writeToParcel(out);
			} else {
				out.writeByte((byte) 0);
			}
			if (m_activeAP!=null){
				out.writeByte((byte) 1);
				// The nested access point writes its own sequence inline, so its reader must run
				// at exactly this point of the read.
				m_activeAP.writeToParcel(out);				
			} else {
				out.writeByte((byte) 0);				
			}
			boolean[] boolArr = new boolean[] {	m_autoMode };
			out.writeBooleanArray(boolArr);
			out.writeLong(m_connectionBandwidth);
		}
		catch (Exception e) {
			SdkLog.Err(e);
		}
	}

	public void readFromParcel(Parcel in) {
		try {
			byte memberExists = in.readByte();
			if (memberExists == 1) {
				m_connectionState = WeFiConnectionState.valueOf(in.readString());
			} else {
				m_connectionState = null;
			}
			memberExists = in.readByte();
			if (memberExists == 1) {
				// An existing access point object is reused and overwritten in place.
				if (m_activeAP == null){
					m_activeAP = new WeFiAPInfo();
				}
				m_activeAP.readFromParcel(in);
			} else {
				m_activeAP = null;
			}
			boolean boolArr[] = new boolean[1];
			in.readBooleanArray(boolArr);
			m_autoMode = boolArr[0];
			m_connectionBandwidth = in.readLong();
		}
		catch (Exception e) {
			SdkLog.Err(e);
		}
	}

	public static final Parcelable.Creator<WeFiBasicState> CREATOR = new Parcelable.Creator<WeFiBasicState>() {
		public WeFiBasicState createFromParcel(Parcel in) {
			return new WeFiBasicState(in);
		}

		public WeFiBasicState[] newArray(int size) {
			return new WeFiBasicState[size];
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

}
