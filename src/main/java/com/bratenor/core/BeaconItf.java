package com.bratenor.core;

import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TEncMode;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TWiFiSignal;

/**
 * Beacon identity information.
 * Stores relevant data of a single beacon.
 */
public interface BeaconItf extends WfUnknownItf
{
	/**
	 * Returns type of beacon.
	 * 
	 * @return	Beacon type. @see TBeaconType
	 */
	public TBeaconType GetType();
	
	/**
	 * Returns ID of beacon.
	 * 
	 * @return	Bssid interface.
	 */
	public Bssid	   GetBssid();
	
	/**
	 * Returns SSID of beacon.
	 * 
	 * @return	SsidItf interface.
	 */
	public Ssid	       GetSsid();
	
	/**
	 * Returns encryption mode the beacon was announced with.
	 * 
	 * @return	Enc mode. @see TEncMode
	 */
	public TEncMode	   GetEncMode();
	
	/**
	 * Returns signal strength of the beacon.
	 * 
	 * @return	Rssi value. @see TWiFiSignal
	 */
	public TWiFiSignal GetRssi();
	
	/**
	 * Returns signal strength of the beacon.
	 * @return	Rssi value as integer.
	 */
	public int GetRssiAsInt();
	
	/**
	 * Returns TRUE if the beacon has an associated Service Profile.
	 * 
	 * @return True, if this beacon has a Service Profile.
	 * 
	 * @see	ServiceProfileItf
	 */
	public boolean HasProfile();
	
	/**
	 * Return platform specific data provided in creating the beacon.
	 * 
	 * @return WfUnknownItf platform specific data created for the beacon, 
	 * may return null.
	 */
	public WfUnknownItf GetPlatformSpecificData();
}
