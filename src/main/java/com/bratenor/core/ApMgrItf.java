package com.bratenor.core;

import com.bratenor.behave.Traffic;
import com.bratenor.cache.WfCacheFileItf;
import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TEncMode;
import com.bratenor.core.type.TInternetTestChannel;
import com.bratenor.core.type.TUserPreference;
import com.bratenor.dtct.TServiceDetectorResult;
import com.bratenor.dtct.TWisprProxyValues;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TMapType;

import java.util.ArrayList;

/**
 * Access Point Manager.
 * This is the main class holding access points and APIs to conclude their identities and onflight status.
 * The Core A.L. knows more than the SDK Core. It's result are incorporated using APIs of this class.
 */
public interface ApMgrItf extends WfUnknownItf {
	/**
	 * Get access point by it's bssid.
	 * @param bssid
	 * @return AccessPoitntItf or null if not found.
	 */
	public AccessPointItf					    GetAccessPointByBssid(Bssid bssid);

	/**
	 * @return List of access-points as known by the core, may return size zero.
	 */
	public ArrayList<AccessPointItf> 			GetAccessPoints();
	
	/**
	 * @return All access-points as known by the core, may return size zero. This method is meant for Debug purposes only to get all access points from Core memory cache for debug dump
	 */
	public ArrayList<AccessPointItf> 			GetAllAccessPointsForDebugOnly();
	
	/**
	 * Get Bssid of beacon defined by given parameters if it is seen in the last scan.
	 * @param type Beacon type.
	 * @param ssid Beacon SSID.
	 * @param encMode Beacon encryption mode.
	 * @return The Bssid of the beacon, if it is seen in the last scan, else empty BSSID.
	 */
	public Bssid	                            GetBssidOf(TBeaconType type, Ssid ssid, TEncMode encMode);
	
	/**
	 * @return List of the communication cache files for the DEBUG DUMP ONLY!!!
	 */
	public ArrayList<WfCacheFileItf> 			GetComCacheFilesDebugOnly();
	
	/**
	 * Get the implementation interface of the access point currently connected.
	 * @return Null if not connected.
	 */
	public AccessPointItf						GetConnectedAccessPoint();
	
	/**
	 * Returned as a float, while the quality getters on AccessPointItf return int values.
	 */
	public float                                GetQualityDeNormalizationFactor();
	
	/**
	 * Get information on the next possible connection option.
	 * @return True if there are more connection options to try.
	 */
	public boolean HasMoreConnectionOptions();
	
	/**
	 * Definition of a predicate that if the given beacon is seen in the last scan.
	 * @param type Beacon type.
	 * @param ssid Beacon SSID.
	 * @param encMode Beacon encryption mode.
	 * @return True if the beacon is seen in the last scan, else false.
	 */
	public boolean IsSeen(TBeaconType type, Ssid ssid, TEncMode encMode);
	
	/**
	 * Check whether WiFi is more quality than cell.
	 * @return True if WiFi is better than cell.
	 */
	public boolean IsWiFiBetterThanCell();
	
	/**
	 * Indicate the core that WLAN has woken up from hibernation.
	 * Method clears up the following caches in the core
	 * 1. Profiles and offsets cache.
	 * 2. Time related caches.
	 */
	public void OnWakeupFromHibernation();
	
	/**
	 * Update Api-Mgr that WiFi is now going off (from ON).
	 */
	public void OnWiFiOff();
	
	/**
     * Update Api-Mgr that WiFi is now going on (from OFF).
     * The WiFi.off happened for example in the following possible scenarios:
     * 1. Phone was in hibernation and it got off for power save.
     * 2. User has switched off WiFi.
	 * @param associationTraffic Associated traffic status
     */
	public void OnWiFiOn(Traffic associationTraffic);
	
	/**
	 * Report the result of associating with the given beacon.
	 * 
	 * @param beacon
	 * @param result
	 */
	public boolean SetAssociateResult(BeaconItf beacon, boolean result);

	/**
	 * Set a client mapping of a geography mapping service.
	 * @param latitude Latitude of the mapped location.
	 * @param longitude Longitude of the mapped location.
	 * @param mapType Type of the map.
	 */
	public boolean SetClientMapping(double latitude, double longitude, TMapType mapType);

	/**
	 * Set the DHCP result for the given beacon.
	 * Return false in cases where no such beacon gave a request.
	 */
	public boolean SetDhcpResult(BeaconItf beacon, boolean result);
	
	/**
	 * The notification: Service-Profile has been updated for the BSSID, it may be a result of scan request, of
	 * connect-request (captive-hint), or of internet channel resolution (e.g. if the gateway has returned
	 * a Syn-Ack, a channel like https synack would "prove" that.
	 * AccessPoint may not be created if update would have not made any sense otherwise (e.g. if Bssid is empty or
	 * if the beacon would not have got a result in ScanResult before.
	 * HasProfile may be turned off by the core!
	 * Return false in case update has failed.
	 */
	public boolean SetHasProfile(Bssid bssid, boolean hasProfile);
	
	/**
	 * Inject into the core a free-text as provided by the service-detector as an internet test result.
	 * Return false in case of failure to find SSID:ENC or bad parameters.  Any other error | not having
	 * the beacon (which is normal) are ignored and not reported using throwable.
	 */
	public boolean SetInternetTestResult(BeaconItf beacon, TInternetTestChannel channel, TServiceDetectorResult result);

	/**
	 * The two values are set together in one call. The parameter is an int and the threshold a
	 * long.
	 */
	public void SetInvalidRssiParams(int invalidRssiParam, long invalidRssiThreshold);
	
	/**
	 * Inject captive portal information elements for a BSSID, this information may have been detected
	 * by the GUI in the core's absence, e.g. if there is a captive portal portal detected at a given
	 * residential site, or if an important location file has no indication of it.
	 *  null or empty values may be given if no such information was available or must be ignored.
	 */
	public boolean SetMeasuredCaptiveDetails(Bssid bssid, TCaptiveLoginType loginType, String url, String web);
	
	/**
	 * WISPr counterpart of SetMeasuredCaptiveDetails, keyed by Bssid like it.
	 * SetPremiumCredentials instead takes the BSSID as a String.
	 */
	public boolean SetMeasuredWisprDetails(Bssid bssid, String id, String logoff, String login,
	                                    String avps, TWisprProxyValues proxy, String web);
	
	/**
	 * Called by the platform when user responds to the non public spot disclaimer.
	 */
	public boolean SetNonPublicDisclaimerResponse(Bssid bssid, boolean isAccepted);
	
	/**
	 * Update the premium hard credentials to be used for login by the core.
	 * Note that the update will be saved on local cache (like WISPr) and will not
	 * be overwritten by config files.
	 */
	public boolean SetPremiumCredentials(String bssid, String username, String password);

    /**
	 * Called by the platform when user responds to the "yellow-alert" dialog.
     * The alert has been posted by the core when user is about to use a premium hard and is not a
     * customer - this still allows working in a mode without disturbing the connection flow.
     * The core must have pushed to GUI the premium-disclaimer-state that would trigger
     * the dialog.
     *
     * The isAccepted value tells the core whether the user accepted it.
     */
	public boolean SetPremiumDisclaimerResponse(Bssid bssid, boolean isAccepted);
	
    /**
	 * Set user preference for a spot that is in range (as was seen in the last scan) or for
     * a spot that had been saved in the cache (recently).
     */
	public boolean SetUserPreference(Bssid bssid, TUserPreference pref);
	
	/**
	 * Takes no beacon argument, unlike SetAssociateResult and SetDhcpResult, and returns nothing.
	 */
	public void  SetWiFiDisconnected();
	/**
	 * Update the wispr credentials to be used for login by the core.
	 * Note that the update will be saved on local cache and will not
	 * be overwritten by config files.
	 */
	public boolean SetWisprCredentials(Bssid bssid, String newLogin, String newMD5);
}
