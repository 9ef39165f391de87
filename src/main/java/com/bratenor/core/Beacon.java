package com.bratenor.core;

import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TEncMode;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TWiFiSignal;

/**
 * Beacon implementation as result of a scan
 * Stores relevant data of a single beacon.
 */
public class Beacon implements BeaconItf
{
	/**
	 * Type of beacon.
	 */
	private TBeaconType mBeaconType = TBeaconType.WF_BEACON_UNKNOWN;

	/**
	 * BSSID of beacon.
	 */
	private Bssid   mBssid ;

	/**
	 * SSID of beacon.
	 */
	private Ssid    mSsid ;

	/**
	 * Encryption mode beacon was announced with.
	 */
	private TEncMode 	mEncMode    = TEncMode.ENC_NONE;

	/**
	 * RSSI associated with beacon.
	 */
	private TWiFiSignal mRssi = TWiFiSignal.WIFI_SIGNAL_WEAKEST;

	/**
	 * Whether the beacon has a Service Profile.
	 */
	private boolean		mHasProfile  = false;

	/**
	 * An opaque set by the platform.
	 */
	private WfUnknownItf mPlatformSpecificData = null;


	/**
	 * Bssid and Ssid start as empty instances, never null, because SetBssid and SetSsid write into
	 * the existing objects.
	 */
	public Beacon(){
		mBeaconType = TBeaconType.WF_BEACON_UNKNOWN;
        mBssid = new Bssid();
		mSsid = new Ssid();
	}
	
	/**
	 * Create a beacon item from the given scan result values.
	 * 
	 * @param	beaconType			Beacon type.
	 * @param	bssid				Beacon ID.
	 * @param	ssid				Beacon SSID. 
	 * @param	encMode				Beacon encryption mode.
	 * @param	rssi				RSSI.
	 * @param	hasProfile			Beacon has profile.
	 */
	public Beacon(TBeaconType beaconType, Bssid bssid, Ssid ssid, TEncMode encMode, TWiFiSignal rssi,
		boolean hasProfile)
	{
		mBeaconType = beaconType;
		// The beacon builds its own Bssid and Ssid instances from the arguments. The setters later
		// overwrite these instances.
		mBssid = new Bssid( bssid );
		mSsid = new Ssid( ssid );
		mEncMode = encMode;
		mRssi = rssi;
		mHasProfile = hasProfile;
	}
	
	/**
	 * Get type of beacon.
	 * 
	 * @return	Beacon type. 
	 */
	public TBeaconType GetType()
	{
		return mBeaconType;
	}
	
    /**
     * Set type of beacon.
     * 
     * @param   beaconType  Beacon type.
     */
    public void SetType(TBeaconType beaconType)
    {
        mBeaconType = beaconType;
    }   
	
	/**
	 * Get beacon ID.
	 * 
	 * @return	Bssid interface.
	 */
	public Bssid GetBssid()
	{
		// Returns the held instance. SetBssid writes into this same object instead of replacing
		// it.
		return mBssid;
	}
    
    /**
     * Set beacon ID.
     * 
     * @param   bssid   Beacon ID.
     */
    public void SetBssid(Bssid bssid)
    {
        mBssid.Copy(bssid);
    }
	
	/**
	 * Get beacon SSID.
	 * 
	 * @return	SsidItf interface.
	 */
	public Ssid GetSsid()
	{
		return mSsid;
	}
	
    /**
     * Set beacon SSID.
     * 
     * @param   ssid    Beacon SSID.
     */
    public void SetSsid(Ssid ssid)
    {
        // Copies both the value and the length of the argument into the held Ssid.
        mSsid.Set(ssid.Value(), ssid.Length());
    }   
	
	/**
	 * Returns encryption mode the beacon was announced with.
	 * 
	 * @return	Enc mode.
	 */
	public TEncMode GetEncMode()
	{
		return mEncMode;
	}
	
    /**
     * Set beacon encryption mode.
     * 
     * @param   encMode Encryption mode.
     */
    public void SetEncMode(TEncMode encMode)
    {
        mEncMode = encMode; 
    }   
	
	/**
	 * Returns signal strength of the beacon.
	 * 
	 * @return	Rssi value.
	 */
	public TWiFiSignal GetRssi()
	{
		return mRssi;
	}

    /**
     * Returns signal strength of the beacon.
     * 
     * @return  Rssi value.
     */
    public int GetRssiAsInt()
    	{
        return mRssi.FromEnumToInt();
    }   
    
    /**
	 * Set beacon RSSI.
     * 
     * @param   rssi  Beacon RSSI.
     */
    public void SetRssi(TWiFiSignal rssi)
    {
        mRssi = rssi;
    }   
	
	/**
	 * Returns TRUE if the beacon has an associated Service Profile.
	 * 
	 * @return True, if this beacon has a Service Profile.
	 * 
	 * @see	ServiceProfileItf
	 */
	public boolean HasProfile()
	{
		return mHasProfile;
	}
	
    /**
     * Set beacon has profile.
     * 
     * @param   hasProfile  TRUE if beacon has a Service Profile.
     */
    public void SetHasProfile(boolean hasProfile)
    {
        mHasProfile = hasProfile;
    }       
	
	/**
	 * Return platform specific data provided in creating the beacon.
	 * 
	 * @return WfUnknownItf platform specific data created for the beacon, 
	 * may return null.
	 */
	public WfUnknownItf GetPlatformSpecificData()
	{
		return mPlatformSpecificData;
	}
	
	/**
	 * A null argument is stored as given, and GetPlatformSpecificData then returns null.
	 */
	public void SetPlatformSpecificData(WfUnknownItf data)
	{
	    mPlatformSpecificData = data;
	}
}
