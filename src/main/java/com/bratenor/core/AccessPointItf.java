package com.bratenor.core;

import com.bratenor.cache.TCacheType;
import com.bratenor.conf.TSpotHandling;
import com.bratenor.core.type.TGuiGroup;
import com.bratenor.core.type.TInternetStatus;
import com.bratenor.core.type.TUserPreference;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.srvr.TCategory;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;

/**
 * The Access point API as provided by the Core to GUI.
 */
public interface AccessPointItf extends BeaconItf {
	/**
	 * @return The address of the access point if connected and has address, else null.
	 */
	public WfAddressItf GetAddress();
	
	/**
	 * @return The platform specific data provided using create blob call, may be null.
	 */
	public WfUnknownItf GetBssidSpecificOpaque();
	
	/**
	 * @return The category of the spot as defined by any source.
	 */
	public TCategory GetCategory();
	
	/**
	 * @return The best (highest) measured cellular RSSI when there is a connection candidate (unified)
	 */
	public int GetCellQuality();

	/**
	 * @return The CnR (count of bytes delivered when seen multiplied by signal)
	 */
	public long GetCnr();
	
	/**
	 * @return The GUI group the AP belongs to.
	 */
	public TGuiGroup GetGuiGroup();

    /**
	 * @return The historical bandwidth this access point has been measured.
     */
	public long GetHistoricalBandwidthBitsPerSecond();
	
	/**
	 * @return Location of the AP from cache or from the session, latest first, may return null if no location.
	 */
	public WfLocationItf GetLocation();
	
	/**
	 * @return The captive login type as received in the service detector status or by hints.
	 */
	public TCaptiveLoginType GetLoginType();

    /**
	 * @return it's 0-based position in the core list (natural position).
     * This may be used to show UI that helps users identify APs.
     */
	public int GetNaturalPositionInList();
	
	/**
	 * Status of disclaimer for non public spot (e.g. Hw-Soft)
	 * @return TSpotHandling
	 */
	public TSpotHandling GetNonPublicDisclaimerStatus();
	
	/**
	 * @return The payment type of the AP as received in the service detector status or by hints.
	 */
	public TCaptivePayType GetPayType();
	
	/**
	 * Status of yellow alert - disclaimer for the premium spots
	 * @return TSpotHandling
	 */
	public TSpotHandling GetPremiumDisclaimerStatus();
	
	/**
	 * @return The details for any public entity (the core will request them later if needed)
	 */
	public WfPublicDataItf GetPublic();
	
	/**
	 * @return The platform specific data provided using create blob call, the same opaque could be returned
	 * for several APs (different BSSIDs in the same NW)..
	 */
	public WfUnknownItf GetSharedOpaque();

	/**
	 * @return user-preference for the spot, one of blacklist or homespot... None is also possible
	 */
	public TUserPreference GetUserPreference();

	/**
	 * @return READ-Only !
	 * The best (highest) measured WiFi RSSI when the AP is "on-air" or zero if never connected
	 */
	public int GetWiFiQuality();
	
	/**
	 * WISPr details of this access point, with the network id and logoff URL defined in
	 * AccessPointWisprItf.
	 */
	public AccessPointWisprItf GetWisprDetails();
	
	/**
	 * Purpose of this is to prevent getting dummy location files in cases like commercial displays. 
	 * @return True if this an access point that has topology (independent on location).
	 *  It may be a piggybacking spot, a new spot, or any spot for which topology reports were
	 *  been received in the past.
	 */
	public boolean HasTopology();
	
	/**
	 * Internet status as a TInternetStatus value, separate from the captive and WISPr predicates
	 * below.
	 */
	public TInternetStatus InternetStatus();
	
	/**
	 * Captive state, as distinct from IsOpenCaptive, which lets the GUI treat the spot as open
	 * captive whatever its service-detection status.
	 */
	public boolean IsCaptive();
	
	/**
	 * When true, GetAddress may return an address; otherwise it returns null.
	 */
	public boolean IsConnected();
	
	/**
	 * Connection-candidate state. GetCellQuality refers to the case where a candidate exists.
	 */
	public boolean IsConnectionCandidate();
	
	/**
	 * @param type The cache type to check.
	 * @return True if the AP is from given type of cache. (Cache file, Core memory or None)
	 */
	public boolean IsFromCache(TCacheType type);
	
	/**
	 * @return True if the AP is in the whitelist of the carrier.
	 */
	public boolean IsInWhiteList();

	/**
	 * @return True if the GUI may consider it "open captive", no matter what it's Service-Detection status is.
	 */
	public boolean IsOpenCaptive();

    /**
	 * @return True if this access point is a paid access.
	 * Usually we expect this method to return "true" for captive and "false" for open / wispr.
	 */
	public boolean IsPaid();

	/**
	 * @return True if this access point is classified as premium by the cache and config.
	 * Usually we expect this method to return "true" for premium Paid and "false" in other cases.
	 */
	public boolean IsPremium();
	
	/**
	 * WISPr state. IsPaid's note expects false for WISPr access points.
	 */
	public boolean IsWispr();
}
