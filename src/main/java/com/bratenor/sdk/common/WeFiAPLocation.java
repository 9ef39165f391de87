/*
 * Holds a geographic position (latitude, longitude, address text) along with address details, a
 * mapper number and a map type, and passes part of it through an Android Parcel. Both public
 * constructors funnel into set. set copies another instance or, given null, resets to zero
 * coordinates, an empty address and an empty WeFiAddress from its Builder.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.sdk.util.SdkLog;

public class WeFiAPLocation implements Parcelable {
	/**
	 * Package-private, so set can read another instance's fields directly.
	 */
	double m_lat;
	double m_long;
	String m_address;
	private WeFiAddress m_addressDetails;
	private long m_mapperCnu;
	private WeFiMapType m_mapType;

	public WeFiAPLocation(WeFiAPLocation loc){
		set(loc);
	}
	
	public WeFiAPLocation(){
		set(null);
	}

	/**
	 * Address details are rebuilt through WeFiAddress.Builder rather than shared. loc.m_address
	 * must be non-null, because new String throws NullPointerException otherwise.
	 */
	public void set(WeFiAPLocation loc){
		if (loc!=null){
			m_lat = loc.m_lat;
			m_long = loc.m_long;
			m_address = new String(loc.m_address);
			WeFiAddress.Builder adrsBldr = new WeFiAddress.Builder(loc.getAddressDetails());
			m_addressDetails = adrsBldr.create();			
			m_mapperCnu = loc.getMapperCnu();
			m_mapType = loc.GetMapType();
		} else {
			m_lat = 0;
			m_long = 0;
			m_address = "";
			WeFiAddress.Builder adrsBldr = new WeFiAddress.Builder();
			m_addressDetails = adrsBldr.create();			
			m_mapperCnu = 0;
			m_mapType = null;
		}
	}
	public double getLat() {
		return m_lat;
	}

	public void setLat(double lat) {
		this.m_lat = lat;
	}

	public double getLon() {
		return m_long;
	}

	public void setLon(double lon) {
		this.m_long = lon;
	}

	public String getAddress() {
		return m_address;
	}

	public void setAddress(String address) {
		this.m_address = new String(address);
	}

	public WeFiAddress getAddressDetails() {
		return m_addressDetails;
	}

	public void setAddressDetails(WeFiAddress addressDetails) {
		this.m_addressDetails = addressDetails;
	}

	public long getMapperCnu() {
		return m_mapperCnu;
	}

	public void setMapperCnu(long cnu) {
		this.m_mapperCnu = cnu;
	}

	public WeFiMapType GetMapType() {
		return m_mapType;
	}

	public void setMapType(WeFiMapType mapType) {
		this.m_mapType = mapType;
	}

	/**
	 * Skips set, so an instance built by CREATOR has only latitude, longitude and address
	 * assigned; the other fields keep Java defaults.
	 */
	private WeFiAPLocation(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Writes the two doubles, then a presence flag and the address; readFromParcel reads in the
	 * same order.
	 */
	public void writeToParcel(Parcel out) {
		try {
			out.writeDouble(m_lat);
			out.writeDouble(m_long);
			if (m_address != null) {
				out.writeByte((byte) 1);
				out.writeString(m_address);
			} else {
				out.writeByte((byte) 0);
			}
		} catch (Exception e) {
			SdkLog.Err(e);
		}
	}

	public void readFromParcel(Parcel in) {
		try {
			m_lat = in.readDouble();
			m_long = in.readDouble();
			byte memberExists = in.readByte();
			if (memberExists == 1) {
				m_address = in.readString();
			} else {
				m_address = null;
			}
		} catch (Exception e) {
			SdkLog.Err(e);
		}
	}

	public static final Parcelable.Creator<WeFiAPLocation> CREATOR = new Parcelable.Creator<WeFiAPLocation>() {
		public WeFiAPLocation createFromParcel(Parcel in) {
			return new WeFiAPLocation(in);
		}

		public WeFiAPLocation[] newArray(int size) {
			return new WeFiAPLocation[size];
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
	 * %f prints six decimal places, so latitude 32.5 appears as 32.500000.
	 */
	public String toString() {
		return String.format("{ Latitude: %f, Longitude: %f, Address: %s",
				m_lat, m_long, m_address);
	}	
}
