/*
 * Keeps the shared state of one Wi-Fi access point and copies it on request. Objects come from
 * Create, which fills in the SSID and quality objects. Duplicate copies the plain fields, then
 * builds new or duplicated sub-objects field by field. Whether the access point is captive is
 * shown only by whether mCaptive is present, so WISPr and captive-report calls pass through to it
 * only when it exists. Each cache type the access point appeared in is kept as one bit, chosen by
 * the enum ordinal. MarkAsReportedToServer clears the locally set location and the captive report
 * after an upload.
 */
package com.bratenor.core.impl;

import com.bratenor.cache.TCacheType;
import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TEncMode;
import com.bratenor.core.type.TUserPreference;
import com.bratenor.dtct.TWisprProxyValues;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Ssid;

import wefi.cl.WispInfoReq;

public class AccessPointShared implements WfUnknownItf{
	private static final String mModule = "AccessPoint";

	public TBeaconType mType = TBeaconType.WF_BEACON_INFRASTRUCTRE;
	public Ssid mSsid = null;
	public TEncMode mEncMode = TEncMode.ENC_NONE;
	public int mFlags = 0;
	
	/**
     *	Number of failed attempts in testing Internet connectivity.
     */
	public int mNumInternetTestFailures = 0;
	// Data that is only meaningful if the access point is captive; it is created and nullified
	// as the access point moves between captive and non-captive states.
	private AccessPointCaptive mCaptive = null;
	private WfLocation mLocationFromServer = null;  // the location provided by the server
	private WfLocation mLocallySetLocation = null;  // location reported by device
	private WfPublicData mPublicData = null;
	private WfAddress mAddressData = null;
	private AccessPointQuality mQuality = null;
	public TUserPreference mUserPref = TUserPreference.UPRF_NONE;
	public WfUnknownItf mPlatformSpecificOpaque = null;
	public int mConnectionOrder = 0;

	// bit field of cache types in which this access point appeared
	public int mCacheTypeBitField = 0;
	
	/**
	 * Use this instead of the private constructor, because Construct makes mSsid and mQuality
	 * non-null. SetHistoricQualityData, the Reset methods and DuplicateQualityData use mQuality
	 * without a null check.
	 */
	public static AccessPointShared Create()
	{
		AccessPointShared self = new AccessPointShared();
		self.Construct();
		return self;	
	}
	
	private AccessPointShared()
	{

	}
	
	private void Construct()
	{
		mSsid = new Ssid();
		mQuality = AccessPointQuality.Create();
	}
		
	/**
	 * Calls the private constructor directly and skips Construct, because every field is then set
	 * from this instance. mPlatformSpecificOpaque is copied as a reference, so the original and
	 * the clone share that object.
	 */
	public AccessPointShared Duplicate()
	{
		AccessPointShared clone = new AccessPointShared();
		clone.mType = mType;
		clone.mEncMode = mEncMode;
		clone.mFlags = mFlags;
		clone.mNumInternetTestFailures = mNumInternetTestFailures;
		clone.mUserPref = mUserPref;
		clone.mConnectionOrder = mConnectionOrder;
		clone.mCacheTypeBitField = mCacheTypeBitField;
		
		DuplicateSsid(clone);
		DuplicateCaptiveData(clone);
		DuplicateQualityData(clone);	
		DuplicateLocationFromServer(clone);
		DuplicateLocallySetLocation(clone);
		DuplicatePublicData(clone);
		DuplicateAddressData(clone);
		clone.mPlatformSpecificOpaque = mPlatformSpecificOpaque;		
		return clone;
	}

	private void DuplicateSsid(AccessPointShared clone)
	{
		if (mSsid == null) {
			clone.mSsid = null;
			return;
		}
		// Builds a new Ssid from this one, so the clone does not hold the same Ssid reference.
		Ssid newSsid = new Ssid(mSsid);
		clone.mSsid = newSsid;
	}
	
	private void DuplicateCaptiveData(AccessPointShared clone)
	{
		if (mCaptive == null) {
			clone.mCaptive = null;
		} else {
			clone.mCaptive = mCaptive.Duplicate();
		}

	}

	private void DuplicateQualityData(AccessPointShared clone) {
		AccessPointQuality thisQuality = mQuality;
		// Needs mQuality to be non-null, which holds for objects made through Create or Duplicate.
		clone.mQuality = thisQuality.Duplicate();
	}

	/**
	 * Acts only when the state changes. Setting true while already captive keeps the existing
	 * captive data. Setting false drops it, along with any pending WISPr or captive report.
	 */
	public void SetIsCaptive(boolean isCaptive)
	{
		boolean wasCaptive = IsCaptive();
		if (isCaptive != wasCaptive) {
			if (isCaptive) {
				mCaptive = AccessPointCaptive.Create();
			}
			else {
				mCaptive = null;
			}
		}
	}
	
	public boolean IsCaptive()
	{
		return (mCaptive != null);
	}
	
	public AccessPointCaptive GetCaptiveData()
	{
		return (mCaptive);
	}
	
	public AccessPointQuality GetQuality()
	{
		return mQuality;
	}
	
	public void SetHistoricQualityData(long historicBitsPerSecond, int historicWiFiScore, int historicCellScore) {
		mQuality.SetHistoricBandwidthBitsPerSecondToAtLeast(historicBitsPerSecond);
		mQuality.SetHistoricScoreToAtLeast(historicWiFiScore, historicCellScore);
	}
	
	public void NullifyCaptiveReport()
	{
		if (mCaptive != null) {
			mCaptive.NullifyCaptiveReportToServer();
		}
	}
	
	public void ResetQualityHistoricValues()
	{
		mQuality.ResetHistoricValues();
	}
	
	public void ResetQualityRealTimeValues() {
		mQuality.ResetRealTimeValues();
	}
	
	/**
	 * Returns null when the access point is not captive. Otherwise it returns whatever the captive
	 * data holds for the server report.
	 */
	public final WispInfoReq GetWisprInfoRequest()
	{
		WispInfoReq result;
		
		if (mCaptive == null)
			result = null;
		else
			result = mCaptive.GetWisprReportToServer();
		
		return result;
	}
	
	/**
	 * Locally measured WISPr details are dropped unless SetIsCaptive(true) has already run. In
	 * that case a warning is logged, but only when the log level is 2 or higher.
	 */
	public void SetWisprLocalResults(String networkId, String locName, String loginUrl, String abortLoginUrl, TWisprProxyValues proxy, String logOffUrl)
	{
		if (mCaptive == null) {
			if (WfLog.mLevel >= 2) {
				WfLog.Warn(mModule, SsidLog("Ignoring WISPr data because access point is not set as captive"));
			}
		}
		else {
			mCaptive.SetLocallyMeasuredWisprDetails(networkId, locName, loginUrl, abortLoginUrl, proxy, logOffUrl);
		}
	}
	
	public void NullifyWisprReportToServer()
	{
		if (mCaptive != null) {
			mCaptive.NullifyWisprReportToServer();
		}
	}

	private void DuplicateLocationFromServer(AccessPointShared clone) {
		clone.mLocationFromServer = WfLocation.Duplicate(mLocationFromServer);
	}
	
	private void DuplicateLocallySetLocation(AccessPointShared clone) {
		clone.mLocallySetLocation = WfLocation.Duplicate(mLocallySetLocation);
	}
	
	private void DuplicatePublicData(AccessPointShared clone) {
		clone.mPublicData = WfPublicData.Duplicate(mPublicData);
	}
	
	private void DuplicateAddressData(AccessPointShared clone) {
		clone.mAddressData = WfAddress.Duplicate(mAddressData);
	}
	
	public final WfLocation GetLocationFromServer(){
		return mLocationFromServer;
	}
	
	public void SetLocationFromServer(WfLocation value){
		mLocationFromServer = value;
	}
	
	public final WfLocation GetLocallySetLocation(){
		return mLocallySetLocation;
	}
	
	public void SetLocallySetLocation(WfLocation value){
		mLocallySetLocation = value;
	}
	
	public final WfPublicData GetPublicData(){
		return mPublicData;
	}
	
	public void SetPublicData(WfPublicData value){
		mPublicData = value;
	}
	
	public final WfAddress GetAddressData(){
		return mAddressData;
	}
	
	public void SetAddressData(WfAddress value){
		mAddressData = value;
	}
	
	/**
	 * Clears the AP's data that is sent to the server. This should be called immediately following a successful transfer
	 * of this data to the server.
	 */
	public void MarkAsReportedToServer()
	{
		// Clears both parts of the data sent to the server. The captive part is skipped when the
		// access point is not captive.
		NullifyLocationReport();
		NullifyCaptiveReport();
	}

	private void NullifyLocationReport(){
		mLocallySetLocation = null;
	}
	
	/**
	 * Builds text such as "Ignoring ...: <ssid>", or ends with "<null>" when there is no SSID.
	 */
	private String SsidLog(String msg)
	{
		StringBuilder sb = new StringBuilder(msg);
		sb.append(": ");
		if (mSsid == null)
			sb.append("<null>");
		else
			sb.append(mSsid.toString());
		return sb.toString();
	}
	
	/**
	 * Bits are only ever added here, never removed. For example, ordinal 3 gives bit 8, so a field
	 * of 1 becomes 9.
	 */
	public void AddCacheType(TCacheType cacheType) {
		int bit = CacheTypeBit(cacheType);
		mCacheTypeBitField |= bit;
	}
	
	/**
	 * True when the bit for this cache type was set earlier by AddCacheType, including in the
	 * source object of a Duplicate call.
	 */
	public boolean IsFromCache(TCacheType cacheType) {
		int bit = CacheTypeBit(cacheType);
		return ((mCacheTypeBitField & bit) != 0);
	}
	
	/**
	 * Distinct bits exist only for ordinals 0 to 31. Java takes an int shift count modulo 32, so
	 * ordinal 32 maps to the same bit as ordinal 0.
	 */
	private static int CacheTypeBit(TCacheType cacheType) {
		int bit = 1 << cacheType.ordinal();
		return bit;
	}

}
