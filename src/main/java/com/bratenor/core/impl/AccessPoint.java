/*
 * Holds the per-BSSID state of one access point: signal history, scan age, connection and sorting
 * flags, user answers and locally measured Internet results. Everything network-wide is read from
 * and written to the AccessPointShared object in mShared, which SetSharedData can replace. Scans
 * feed SetRssi, the age methods and SetSeenOnLastScan, and the sorting fields are set from outside
 * and read by IsLevelOneSpot, IsLevelTwoSpot and the log lines. Server records enter through
 * HandleTopology, which fans out to the captive, address, public and location handlers, and the
 * Get*Req methods read back pending reports. Most setters return whether the value really changed,
 * so callers can OR the results and react only to real changes.
 */
package com.bratenor.core.impl;

import com.bratenor.cache.TCacheType;
import com.bratenor.conf.TSpotHandling;
import com.bratenor.core.AccessPointWisprItf;
import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.core.WfAddressItf;
import com.bratenor.core.WfLocationItf;
import com.bratenor.core.WfPublicDataItf;
import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TEncMode;
import com.bratenor.core.type.TGuiGroup;
import com.bratenor.core.type.TInternetStatus;
import com.bratenor.core.type.TMappingOrigin;
import com.bratenor.core.type.TPreferenceGroup;
import com.bratenor.core.type.TUserPreference;
import com.bratenor.dtct.TWisprProxyValues;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.srvr.TCategory;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCaptiveProtocolType;
import com.bratenor.types.hes.TInetAccess;
import com.bratenor.types.hes.TMapType;
import com.bratenor.types.hes.TWiFiSignal;
import com.bratenor.xcpt.WfException;

import wefi.cl.AddressRes;
import wefi.cl.ApCaptiveRes;
import wefi.cl.ApRes;
import wefi.cl.CaptiveReq;
import wefi.cl.ConnectivityRes;
import wefi.cl.LocationReq;
import wefi.cl.LocationRes;
import wefi.cl.PublicInfoRes;
import wefi.cl.ScanResInfo;
import wefi.cl.WispInfoReq;
import wefi.cl.WispInfoRes;

/**
 * One access point (one BSSID) as the core keeps it. What all BSSIDs of one network share (SSID,
 * type, encryption, captive, quality, location, public and address data) is in AccessPointShared.
 */
public class AccessPoint implements MutableAccessPointItf, AccessPointInternalItf, Cloneable
{
	/*! Number of scans without a fresh sighting after which a spot is aged */
	private static final int AGED_AGE = 3;
	/*! Number of scans without a fresh sighting after which a spot is removed */
	private static final int REMOVE_AGE = 10;

	/**
	 * A new Bssid built from the argument in Create, and again in Duplicate, so this object never
	 * holds the caller's instance.
	 */
	private Bssid mBssid;
	/**
	 * Network-wide data. Several AccessPoint objects can point at one instance through
	 * SetSharedData, so changes made here are seen by all of them, for example the user
	 * preference, the captive flags and the failure count.
	 */
	private AccessPointShared mShared;

	// scan
	private TWiFiSignal mRssi = TWiFiSignal.WIFI_SIGNAL_WEAKEST;
	/**
	 * Number of consecutive SetRssi calls that repeated the current value. It is 0 right after a
	 * change or after ResetScanParams.
	 */
	private int mSameRssiRepeats = 0;
	/**
	 * Scan timestamp of the last RSSI change, 0 until the first change.
	 */
	private long mLastRssiChangeTime = 0;
	/**
	 * IncreaseAge adds one and ResetAge sets it to zero. It is compared with AGED_AGE and
	 * REMOVE_AGE.
	 */
	private int mAge = 0;
	/**
	 * Returned by IsVisible. The caller sets it after each scan.
	 */
	private boolean mSeenOnLastScan = false;

	// connection and sorting
	private boolean mIsConnected = false;
	private boolean mIsConnectionCandidate = false;
	private boolean mIsShadowed = false;
	/**
	 * IsLevelOneSpot compares the ordinal of this group, and IsLevelTwoSpot checks for
	 * PRG_UNLIKELY.
	 */
	private TPreferenceGroup mPreferenceGroup = TPreferenceGroup.PRG_UNSET;
	/**
	 * GetNaturalPositionInList subtracts one from this value, so order 1 is position 0 and the
	 * default 0 gives -1.
	 */
	private int mConnectionOrder = 0;
	private boolean mAlreadyTried = false;
	private boolean mAlreadyFailed = false;

	// properties
	private boolean mHasProfile = false;
	/**
	 * Makes IsPublic true even when no category is set.
	 */
	private boolean mInWhiteList = false;
	private boolean mIsPremium = false;
	private boolean mPremiumCredsKnown = false;
	/**
	 * Taken from the server's scan result in HandleTopology; 0 until then.
	 */
	private long mCnr = 0;
	/**
	 * CTG_NONE means no category, and HasCategory and IsPublic rely on that.
	 */
	private TCategory mCategory = TCategory.CTG_NONE;
	private TCaptiveLoginType mLoginType = TCaptiveLoginType.CLT_UNKNOWN; // used while not captive
	private TCaptivePayType mPayType = TCaptivePayType.PYT_UNKNOWN;       // used while not captive
	private boolean mHasTopology = false;

	// internet access
	private boolean mInternetVerified = false;         // by server or cache
	/**
	 * While this is true, InternetStatus ignores mInternetVerified and uses the local flag
	 * instead.
	 */
	private boolean mAccessMeasuredLocally = false;
	private boolean mInternetVerifiedLocally = false;  // meaningful when measured locally
	private boolean mVerifiedUninterrupted = false;    // the local test was not stopped by a portal
	/**
	 * Only written to the third log line.
	 */
	private boolean mLanConnectedWhileMeasuring = false;

	// user responses
	private TSpotHandling mNonPublicDisclaimer = TSpotHandling.CHN_ASK;
	private TSpotHandling mPremiumDisclaimer = TSpotHandling.CHN_ASK;

	/**
	 * Platform data for this BSSID only. Both GetPlatformSpecificData and GetBssidSpecificOpaque
	 * return it, while GetSharedOpaque reads the shared object.
	 */
	private WfUnknownItf mBssidSpecificOpaque = null;

	/**********************************************************************************/
	/* Construction                                                                   */
	/**********************************************************************************/
	public static AccessPoint Create(Bssid bssid)
	{
		// Starts with a fresh shared object of its own. A caller that wants this spot to share
		// data with other BSSIDs of the same network has to replace it through SetSharedData.
		AccessPoint self = new AccessPoint();
		self.mBssid = new Bssid(bssid);
		self.mShared = AccessPointShared.Create();
		return self;
	}

	/**
	 * Private, so instances come only from Create, which fills mBssid and mShared, or from
	 * Duplicate.
	 */
	private AccessPoint()
	{
	}

	/**
	 * A separate copy, including the shared data and its pending reports to the server.
	 */
	public AccessPoint Duplicate()
	{
		AccessPoint clone;
		try
		{
			// Object.clone copies fields shallowly. Every flag and enum is copied by value, but
			// mBssid and mShared would still point at the original's objects, so both are replaced
			// below.
			clone = (AccessPoint) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Cannot happen because the class implements Cloneable. It is rethrown unchecked so
			// that Duplicate needs no throws clause.
			throw new IllegalStateException(e);
		}
		clone.mBssid = new Bssid(mBssid);
		clone.mShared = mShared.Duplicate();
		return clone;
	}

	public AccessPointShared GetSharedData()
	{
		return mShared;
	}

	public void SetSharedData(AccessPointShared shared)
	{
		// Replaces the network-wide data in one step. Everything read through mShared changes at
		// once (SSID, type, encryption, captive, quality, preference), while the per-BSSID fields
		// stay as they are.
		mShared = shared;
	}

	/**********************************************************************************/
	/* BeaconItf                                                                      */
	/**********************************************************************************/
	@Override
	public TBeaconType GetType()
	{
		return mShared.mType;
	}

	@Override
	public Bssid GetBssid()
	{
		return mBssid;
	}

	@Override
	public Ssid GetSsid()
	{
		return mShared.mSsid;
	}

	@Override
	public TEncMode GetEncMode()
	{
		return mShared.mEncMode;
	}

	@Override
	public TWiFiSignal GetRssi()
	{
		return mRssi;
	}

	@Override
	public int GetRssiAsInt()
	{
		return mRssi.FromEnumToInt();
	}

	@Override
	public boolean HasProfile()
	{
		return mHasProfile;
	}

	@Override
	public WfUnknownItf GetPlatformSpecificData()
	{
		return mBssidSpecificOpaque;
	}

	/**********************************************************************************/
	/* Scan and age                                                                   */
	/**********************************************************************************/

	/**
	 * Counts how many scans in a row gave the same RSSI, and when it last changed.
	 */
	public void SetRssi(TWiFiSignal rssi, long scanTimestamp)
	{
		// Enum constants are singletons, so == compares the values. Example: the stored value is
		// WEAKEST and three calls come with a different X. The repeats go 0, 1, 2, and the change
		// time stays at the timestamp of the first X.
		if (rssi == mRssi)
			++mSameRssiRepeats;
		else
		{
			mRssi = rssi;
			mSameRssiRepeats = 0;
			mLastRssiChangeTime = scanTimestamp;
		}
	}

	public int GetSameRssiRepeats()
	{
		return mSameRssiRepeats;
	}

	public long GetLastRssiChangeTime()
	{
		return mLastRssiChangeTime;
	}

	/**
	 * The RSSI counts as fresh again, e.g. after the device slept.
	 */
	public void ResetScanParams(long timestamp)
	{
		// Leaves mRssi as it is; only the repeat count and the change time restart.
		mSameRssiRepeats = 0;
		mLastRssiChangeTime = timestamp;
	}

	public void SetSeenOnLastScan(boolean value)
	{
		mSeenOnLastScan = value;
	}

	public boolean IsVisible()
	{
		return mSeenOnLastScan;
	}

	public boolean GetIsAdHoc()
	{
		return GetType() == TBeaconType.WF_BEACON_AD_HOC;
	}

	/*! Number of scans since the spot was last seen with a fresh RSSI */
	public int GetAge()
	{
		return mAge;
	}

	public void IncreaseAge()
	{
		++mAge;
	}

	public void ResetAge()
	{
		mAge = 0;
	}

	public boolean IsAged()
	{
		// Example: three IncreaseAge calls without a ResetAge give age 3, which makes the spot
		// aged. It stays in memory until age 10.
		return mAge >= AGED_AGE;
	}

	/**
	 * The connected spot is kept.
	 */
	public boolean ShouldRemoveFromMemory()
	{
		// Example: age 10 while not connected gives true. Age 12 while connected gives false, so
		// the current connection keeps its entry even when scans stop reporting it.
		return mAge >= REMOVE_AGE && !mIsConnected;
	}

	/**********************************************************************************/
	/* Connection, sorting and the connection picker                                  */
	/**********************************************************************************/
	@Override
	public boolean IsConnected()
	{
		return mIsConnected;
	}

	public void SetIsConnected(boolean value)
	{
		mIsConnected = value;
	}

	@Override
	public boolean IsConnectionCandidate()
	{
		return mIsConnectionCandidate;
	}

	public void SetIsConnectionCandidate(boolean value)
	{
		mIsConnectionCandidate = value;
	}

	public boolean IsShadowed()
	{
		return mIsShadowed;
	}

	@Override
	public boolean SetShadowed(boolean shadowedStatus)
	{
		// Returns true only when the flag actually flips. The other boolean-returning setters
		// follow the same pattern, so callers can OR them into one change flag.
		boolean isChange = (mIsShadowed != shadowedStatus);
		mIsShadowed = shadowedStatus;
		return isChange;
	}

	public TPreferenceGroup GetPreferenceGroup()
	{
		return mPreferenceGroup;
	}

	public void SetPreferenceGroup(TPreferenceGroup value)
	{
		mPreferenceGroup = value;
	}

	@Override
	public boolean SetConnectionOrder(int value)
	{
		boolean isChange = (mConnectionOrder != value);
		mConnectionOrder = value;
		return isChange;
	}

	@Override
	public int GetNaturalPositionInList()
	{
		// Example: order 1 gives 0, order 5 gives 4, and the unset 0 gives -1.
		return mConnectionOrder - 1;
	}

	public boolean AlreadyTried()
	{
		return mAlreadyTried;
	}

	public void SetAlreadyTried(boolean value)
	{
		mAlreadyTried = value;
	}

	public boolean AlreadyFailed()
	{
		return mAlreadyFailed;
	}

	public void SetAlreadyFailed(boolean value)
	{
		mAlreadyFailed = value;
	}

	/**
	 * A candidate in one of the groups from home to paid: offered first, in sorted order.
	 */
	public boolean IsLevelOneSpot()
	{
		// Relies on the declaration order of TPreferenceGroup: every group declared from PRG_HOME
		// through PRG_PAID counts, so inserting a constant between them changes this result. A
		// spot that is not a candidate is never level one.
		int ordinal = mPreferenceGroup.ordinal();
		return mIsConnectionCandidate && ordinal >= TPreferenceGroup.PRG_HOME.ordinal()
			&& ordinal <= TPreferenceGroup.PRG_PAID.ordinal();
	}

	/**
	 * An unlikely candidate: offered after the first level spots and cellular, one per round.
	 */
	public boolean IsLevelTwoSpot()
	{
		// This stays disjoint from level one only as long as PRG_UNLIKELY is not declared between
		// PRG_HOME and PRG_PAID.
		return mIsConnectionCandidate && mPreferenceGroup == TPreferenceGroup.PRG_UNLIKELY;
	}

	/**********************************************************************************/
	/* Quality                                                                        */
	/**********************************************************************************/
	public AccessPointQuality GetAccessPointQuality()
	{
		// Quality lives in the shared data, so every BSSID that holds the same mShared reports the
		// same scores, bandwidth and better-than-cell counter.
		return mShared.GetQuality();
	}

	@Override
	public int GetWiFiQuality()
	{
		return mShared.GetQuality().GetWiFiScore();
	}

	@Override
	public int GetCellQuality()
	{
		return mShared.GetQuality().GetCellScore();
	}

	@Override
	public long GetHistoricalBandwidthBitsPerSecond()
	{
		return mShared.GetQuality().GetHistoricBandwidthBitsPerSecond();
	}

	@Override
	public void SetHistoricQualityToAtLeast(long historicBandwidth, int historicWiFiSignal, int historicCellSignal)
	{
		mShared.SetHistoricQualityData(historicBandwidth, historicWiFiSignal, historicCellSignal);
	}

	@Override
	public void ResetHistoricQuality()
	{
		mShared.ResetQualityHistoricValues();
	}

	public void ResetRealTimeQuality()
	{
		mShared.ResetQualityRealTimeValues();
	}

	public int IncreaseBetterThanCellCounter()
	{
		return mShared.GetQuality().IncreaseBetterThanCellCounter();
	}

	public void ResetBetterThanCellCounter()
	{
		mShared.GetQuality().ResetBetterThanCellCounter();
	}

	/**********************************************************************************/
	/* Profile, user preference and lists                                             */
	/**********************************************************************************/
	public void SetHasProfile(boolean value)
	{
		mHasProfile = value;
	}

	@Override
	public TUserPreference GetUserPreference()
	{
		return mShared.mUserPref;
	}

	@Override
	public void SetUserPreference(TUserPreference value)
	{
		// The user preference is network-wide. Setting it on one BSSID changes it for every
		// AccessPoint holding the same mShared, and with it IsHomeSpot, IsInBlackList and
		// IsFavorite.
		mShared.mUserPref = value;
	}

	public boolean IsHomeSpot()
	{
		return GetUserPreference() == TUserPreference.UPRF_HOMESPOT;
	}

	public boolean IsInBlackList()
	{
		return GetUserPreference() == TUserPreference.UPRF_BLACKLIST;
	}

	/**
	 * A home spot, or a network the device has a profile for.
	 */
	public boolean IsFavorite()
	{
		return IsHomeSpot() || mHasProfile;
	}

	@Override
	public boolean IsInWhiteList()
	{
		return mInWhiteList;
	}

	public void SetInWhiteList(boolean value)
	{
		mInWhiteList = value;
	}

	@Override
	public boolean IsPremium()
	{
		return mIsPremium;
	}

	@Override
	public boolean SetPremium(boolean value)
	{
		boolean isChange = (mIsPremium != value);
		mIsPremium = value;
		return isChange;
	}

	public boolean IsPremiumCredsKnown()
	{
		return mPremiumCredsKnown;
	}

	@Override
	public boolean SetPremiumCredsKnown(boolean value)
	{
		boolean isChange = (mPremiumCredsKnown != value);
		mPremiumCredsKnown = value;
		return isChange;
	}

	/**********************************************************************************/
	/* Classification                                                                 */
	/**********************************************************************************/
	public boolean IsEncrypted()
	{
		return GetEncMode() != TEncMode.ENC_NONE;
	}

	public boolean IsPwdUnlocked()
	{
		// Needs both encryption and a stored profile, so an open network with a profile does not
		// count.
		return IsEncrypted() && mHasProfile;
	}

	public boolean HasCategory()
	{
		return mCategory != TCategory.CTG_NONE;
	}

	public boolean IsPublic()
	{
		return HasCategory() || mInWhiteList;
	}

	@Override
	public TCategory GetCategory()
	{
		return mCategory;
	}

	@Override
	public boolean SetCategory(TCategory value)
	{
		boolean isChange = (mCategory != value);
		mCategory = value;
		return isChange;
	}

	@Override
	public TGuiGroup GetGuiGroup()
	{
		TGuiGroup group;
		// The checks run in priority order and the first match wins. Example: an encrypted captive
		// spot with no profile that is not a home spot is GGP_LOCKED, not GGP_SIGN_IN. An open
		// captive spot that is also public is GGP_SIGN_IN.
		if (mHasProfile || IsHomeSpot())
			group = TGuiGroup.GGP_APPROVED;
		else if (IsEncrypted())
			group = TGuiGroup.GGP_LOCKED;
		else if (IsCaptive())
			group = TGuiGroup.GGP_SIGN_IN;
		else if (IsPublic())
			group = TGuiGroup.GGP_PUBLIC;
		else
			group = TGuiGroup.GGP_OTHERS;
		return group;
	}

	@Override
	public WfUnknownItf GetSharedOpaque()
	{
		return mShared.mPlatformSpecificOpaque;
	}

	@Override
	public WfUnknownItf GetBssidSpecificOpaque()
	{
		return mBssidSpecificOpaque;
	}

	@Override
	public void SetBssidSpecificOpaque(WfUnknownItf value)
	{
		mBssidSpecificOpaque = value;
	}

	@Override
	public boolean IsFromCache(TCacheType type)
	{
		return mShared.IsFromCache(type);
	}

	@Override
	public void AddCacheType(TCacheType type)
	{
		mShared.AddCacheType(type);
	}

	/**********************************************************************************/
	/* Captive and WISPr                                                              */
	/**********************************************************************************/
	@Override
	public boolean IsCaptive()
	{
		return mShared.IsCaptive();
	}

	@Override
	public boolean SetIsCaptive(boolean value)
	{
		// The change is judged against the shared captive flag before it is written. The result is
		// therefore true only when the network-wide state flips.
		boolean isChange = (IsCaptive() != value);
		mShared.SetIsCaptive(value);
		return isChange;
	}

	/**
	 * Captive, but the local Internet test went through without being stopped by the portal.
	 */
	@Override
	public boolean IsOpenCaptive()
	{
		return IsCaptive() && mVerifiedUninterrupted;
	}

	@Override
	public TCaptiveLoginType GetLoginType()
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		// When captive data exists its login type wins; otherwise the per-BSSID fallback field is
		// used.
		return captive != null ? captive.GetLoginType() : mLoginType;
	}

	@Override
	public boolean SetLoginType(TCaptiveLoginType value)
	{
		// isChange compares against what GetLoginType currently reports. The value is always
		// written to the fallback field and also to the captive data when that exists, so both
		// sources agree.
		boolean isChange = (GetLoginType() != value);
		mLoginType = value;
		AccessPointCaptive captive = mShared.GetCaptiveData();
		if (captive != null)
			captive.SetLoginType(value);
		return isChange;
	}

	public boolean IsLoginTypeAcceptTerms()
	{
		return GetLoginType() == TCaptiveLoginType.CLT_ACCEPT_TERMS;
	}

	public boolean LoginRequiresCredentials()
	{
		TCaptiveLoginType loginType = GetLoginType();
		// CLT_CREDENTIALS and CLT_FORM both need user input. Every other login type, including
		// CLT_UNKNOWN, gives false.
		return loginType == TCaptiveLoginType.CLT_CREDENTIALS || loginType == TCaptiveLoginType.CLT_FORM;
	}

	@Override
	public TCaptivePayType GetPayType()
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		return captive != null ? captive.GetPayType() : mPayType;
	}

	@Override
	public boolean SetPayType(TCaptivePayType value)
	{
		// Written in the same two places as in SetLoginType, with the change judged against the
		// value reported before the write.
		boolean isChange = (GetPayType() != value);
		mPayType = value;
		AccessPointCaptive captive = mShared.GetCaptiveData();
		if (captive != null)
			captive.SetPayType(value);
		return isChange;
	}

	@Override
	public boolean IsPaid()
	{
		TCaptivePayType payType = GetPayType();
		// PYT_MEMBERSHIP counts as paid along with PYT_PAID.
		return payType == TCaptivePayType.PYT_PAID || payType == TCaptivePayType.PYT_MEMBERSHIP;
	}

	@Override
	public boolean IsWispr()
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		return captive != null && captive.GetProtocolType() == TCaptiveProtocolType.CPT_WISPR;
	}

	/**
	 * Only a captive spot can be WISPr; for another spot this is ignored.
	 */
	@Override
	public boolean SetWispr(boolean value)
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		// Without captive data nothing is written and false is returned. Setting false writes only
		// when the type is currently CPT_WISPR, and then stores CPT_UNKNOWN.
		boolean isChange = (captive != null && IsWispr() != value);
		if (isChange)
			captive.SetProtocolType(value ? TCaptiveProtocolType.CPT_WISPR : TCaptiveProtocolType.CPT_UNKNOWN);
		return isChange;
	}

	@Override
	public AccessPointWisprItf GetWisprDetails()
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		// null when the network has no captive data.
		return captive != null ? captive.GetWispr() : null;
	}

	public boolean IsWisprCredsKnown()
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		return captive != null && captive.IsWisprCredsKnown();
	}

	@Override
	public boolean SetWisprCredsKnown(boolean value)
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		// No captive data means nothing is stored and no change is reported.
		if (captive == null)
			return false;
		boolean isChange = (captive.IsWisprCredsKnown() != value);
		captive.SetWisprCredsKnown(value);
		return isChange;
	}

	public void SetMeasuredCaptiveDetails(TCaptiveLoginType loginType, String redirectLinkDomain, String redirectLinkParam)
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		// Dropped without notice when the network has no captive data.
		if (captive != null)
			captive.SetLocallyMeasuredCaptiveDetails(loginType, redirectLinkDomain, redirectLinkParam);
	}

	public void SetWisprLocalResults(String networkId, String locName, String loginUrl, String abortLoginUrl,
		TWisprProxyValues proxy, String logOffUrl)
	{
		mShared.SetWisprLocalResults(networkId, locName, loginUrl, abortLoginUrl, proxy, logOffUrl);
	}

	/**********************************************************************************/
	/* Internet access                                                                */
	/**********************************************************************************/

	/**
	 * A local measurement wins over what the server or the caches said.
	 */
	@Override
	public TInternetStatus InternetStatus()
	{
		TInternetStatus status;
		// Measured locally gives VERIFIED or NO_INTERNET, from the local flag. Otherwise the
		// result is VERIFIED or UNKNOWN, from the server or cache flag. A false server flag
		// therefore never yields WF_NO_INTERNET.
		if (mAccessMeasuredLocally)
			status = mInternetVerifiedLocally ? TInternetStatus.WF_INTERNET_VERIFIED : TInternetStatus.WF_NO_INTERNET;
		else
			status = mInternetVerified ? TInternetStatus.WF_INTERNET_VERIFIED : TInternetStatus.WF_INTERNET_UNKNOWN;
		return status;
	}

	public boolean IsInternetVerified()
	{
		return InternetStatus() == TInternetStatus.WF_INTERNET_VERIFIED;
	}

	@Override
	public boolean SetInternetVerified(boolean value)
	{
		// Leaves the local flags alone. While mAccessMeasuredLocally is true this value has no
		// effect on InternetStatus.
		boolean isChange = (mInternetVerified != value);
		mInternetVerified = value;
		return isChange;
	}

	@Override
	public boolean IsAccessMeasuredLocally()
	{
		return mAccessMeasuredLocally;
	}

	@Override
	public boolean SetAccessMeasuredLocally(boolean value)
	{
		boolean isChange = (mAccessMeasuredLocally != value);
		mAccessMeasuredLocally = value;
		return isChange;
	}

	public boolean SetInternetVerifiedLocally(boolean value)
	{
		boolean isChange = (mInternetVerifiedLocally != value);
		mInternetVerifiedLocally = value;
		// A failed local test cannot be uninterrupted, so that flag is cleared with it, which also
		// makes IsOpenCaptive false.
		if (!value)
			mVerifiedUninterrupted = false;
		return isChange;
	}

	/**
	 * The local test reached the Internet without a portal in the way.
	 */
	public boolean SetInternetVerifiedUninterrupted(boolean value)
	{
		boolean isChange = (mVerifiedUninterrupted != value);
		mVerifiedUninterrupted = value;
		// Keeps the two local flags in step: true sets both and false clears both. They only count
		// in InternetStatus once SetAccessMeasuredLocally(true) has been called.
		isChange |= SetInternetVerifiedLocally(value);
		return isChange;
	}

	/**
	 * The local test was stopped by a portal: captive, no Internet yet.
	 */
	public boolean SetCaptiveMeasuredLocally(boolean value)
	{
		// Goes through SetIsCaptive, so it changes the shared captive flag. Passing false only
		// clears captive and leaves the local Internet flags untouched.
		boolean isChange = SetIsCaptive(value);
		if (value)
			isChange |= SetInternetVerifiedLocally(false);
		return isChange;
	}

	/**
	 * Counts the failed tests of the network; a success clears the count.
	 */
	public void SetInternetTestResult(boolean success)
	{
		if (success)
			mShared.mNumInternetTestFailures = 0;
		else
			++mShared.mNumInternetTestFailures;
	}

	public void SetLanConnectedWhileMeasuring(boolean value)
	{
		mLanConnectedWhileMeasuring = value;
	}

	/**********************************************************************************/
	/* Disclaimers                                                                    */
	/**********************************************************************************/
	@Override
	public TSpotHandling GetNonPublicDisclaimerStatus()
	{
		return mNonPublicDisclaimer;
	}

	@Override
	public TSpotHandling GetPremiumDisclaimerStatus()
	{
		return mPremiumDisclaimer;
	}

	public boolean NonPublicDisclaimerDeclined()
	{
		return mNonPublicDisclaimer == TSpotHandling.CHN_DENY;
	}

	public boolean PremiumDisclaimerDeclined()
	{
		return mPremiumDisclaimer == TSpotHandling.CHN_DENY;
	}

	public void SetNonPublicDisclaimerResponse(boolean isAccepted)
	{
		// Each new answer overwrites the one before.
		mNonPublicDisclaimer = isAccepted ? TSpotHandling.CHN_CONNECT : TSpotHandling.CHN_DENY;
	}

	public void SetPremiumDisclaimerResponse(boolean isAccepted)
	{
		mPremiumDisclaimer = isAccepted ? TSpotHandling.CHN_CONNECT : TSpotHandling.CHN_DENY;
	}

	/**********************************************************************************/
	/* Server data                                                                    */
	/**********************************************************************************/
	@Override
	public long GetCnr()
	{
		return mCnr;
	}

	public boolean SetCnr(long cnr)
	{
		boolean isChange = (mCnr != cnr);
		mCnr = cnr;
		return isChange;
	}

	@Override
	public boolean HasTopology()
	{
		return mHasTopology;
	}

	/**
	 * @return the address, only while connected
	 */
	@Override
	public WfAddressItf GetAddress()
	{
		// Address data kept in the shared object is not lost while disconnected; it is only hidden
		// from this getter.
		return mIsConnected ? mShared.GetAddressData() : null;
	}

	@Override
	public WfPublicDataItf GetPublic()
	{
		return mShared.GetPublicData();
	}

	/**
	 * The location set on this device if there is one, else the server's.
	 */
	@Override
	public WfLocationItf GetLocation()
	{
		WfLocation location = mShared.GetLocallySetLocation();
		return location != null ? location : mShared.GetLocationFromServer();
	}

	public void SetMapping(TMappingOrigin origin, double latitude, double longitude, TMapType mapType, long mapperCnu)
	{
		// Stores a new locally set location in the shared data. GetLocation then prefers it over
		// the server's, and GetLocationReq turns it into a report.
		mShared.SetLocallySetLocation(WfLocation.Create(latitude, longitude, mapType, mapperCnu));
	}

	public boolean HandleAddressRes(AddressRes res)
	{
		// A missing part of the response is not an error; false only means nothing was set.
		if (res == null)
			return false;
		// Returns true whenever a response is present, even if the address equals the one already
		// stored.
		mShared.SetAddressData(WfAddress.Create(res.getCountry(), res.getState(), res.getCity(), res.getAddress()));
		return true;
	}

	/**
	 * An unknown category code counts as "other", as in the community cache.
	 */
	public boolean HandlePublicInfoRes(PublicInfoRes res)
	{
		if (res == null)
			return false;
		TCategory category;
		try
		{
			// A WfException is caught here, so a bad code falls back to a category instead of
			// failing HandleTopology.
			category = TCategory.FromIntToEnum(res.getCategory());
		}
		catch (WfException e)
		{
			category = TCategory.CTG_OTHER;
		}
		mShared.SetPublicData(WfPublicData.Create(category, res.getName(), res.getDescription()));
		// The category is also copied into the per-BSSID field that HasCategory, IsPublic and
		// GetGuiGroup read.
		SetCategory(category);
		return true;
	}

	/**
	 * A location with an unknown map type is dropped.
	 */
	public boolean HandleLocationRes(LocationRes res)
	{
		if (res == null)
			return false;
		TMapType mapType;
		try
		{
			mapType = TMapType.FromIntToEnum(res.getMapType());
		}
		catch (WfException e)
		{
			// The previous server location stays in place.
			return false;
		}
		mShared.SetLocationFromServer(WfLocation.Create(res.getLat(), res.getLongt(), mapType, res.getMapperCnu()));
		return true;
	}

	/**
	 * Takes the server's record of this spot. What was reported to the server is then cleared.
	 */
	public boolean HandleTopology(ApRes res) throws WfException
	{
		boolean isChange = false;
		// res itself must not be null. Each of its parts may be null and is then skipped.
		ScanResInfo scanRes = res.getScanRes();
		if (scanRes != null)
			isChange |= SetCnr(scanRes.getCnrId());
		ConnectivityRes connRes = res.getConnectivityRes();
		if (connRes != null)
		{
			// Any accessibility code other than these two known values leaves the server flag
			// unchanged.
			int access = connRes.getAccessibility();
			if (access == TInetAccess.INA_INTERNET_VERIFIED.FromEnumToInt())
				isChange |= SetInternetVerified(true);
			else if (access == TInetAccess.INA_NO_INTERNET.FromEnumToInt())
				isChange |= SetInternetVerified(false);
		}
		ApCaptiveRes captiveRes = res.getCaptiveRes();
		if (captiveRes != null)
			isChange |= HandleCaptiveRes(captiveRes);
		WispInfoRes wispRes = res.getWispInfoRes();
		// Fetched after the captive part, so it reflects any change HandleCaptiveRes made to the
		// shared captive data. Without captive data the WISPr network id is dropped and its
		// pending report is kept.
		AccessPointCaptive captive = mShared.GetCaptiveData();
		if (wispRes != null && captive != null)
		{
			captive.SetWisprNetworkId(wispRes.getNetworkId());
			mShared.NullifyWisprReportToServer();
		}
		isChange |= HandleAddressRes(res.getAddressRes());
		isChange |= HandlePublicInfoRes(res.getPublicInfo());
		isChange |= HandleLocationRes(res.getLocationRes());
		// Set even when every part was null, so HasTopology only says that a server record was
		// handled.
		mHasTopology = true;
		mShared.MarkAsReportedToServer();
		return isChange;
	}

	/**
	 * Service type 1 is captive, 0 is not.
	 */
	private boolean HandleCaptiveRes(ApCaptiveRes res) throws WfException
	{
		// Any service type other than 1 is treated as not captive.
		boolean isCaptive = (res.getServiceType() == 1);
		boolean isChange = SetIsCaptive(isCaptive);
		if (isCaptive)
		{
			// All three codes are mapped only for a captive spot. An unmapped code throws
			// WfException to the caller after the captive flag has already been set.
			isChange |= SetLoginType(TCaptiveLoginType.FromIntToEnum(res.getLoginType()));
			isChange |= SetPayType(TCaptivePayType.FromIntToEnum(res.getPayType()));
			AccessPointCaptive captive = mShared.GetCaptiveData();
			// This protocol change is not counted in isChange.
			captive.SetProtocolType(TCaptiveProtocolType.FromIntToEnum(res.getProtocolType()));
		}
		return isChange;
	}

	/**********************************************************************************/
	/* AccessPointInternalItf: reports to the server                                  */
	/**********************************************************************************/
	@Override
	public CaptiveReq GetCaptiveReq()
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		// null when there is nothing captive to report.
		return captive != null ? captive.GetReportToServer() : null;
	}

	@Override
	public WispInfoReq GetWispInfoReq()
	{
		return mShared.GetWisprInfoRequest();
	}

	@Override
	public LocationReq GetLocationReq()
	{
		WfLocation location = mShared.GetLocallySetLocation();
		// Only a location set on this device produces a report; server locations are never sent
		// back.
		return location != null ? location.GetServerReport() : null;
	}

	/**********************************************************************************/
	/* Logging                                                                        */
	/**********************************************************************************/
	public String ApLogString(String msg)
	{
		// Example: msg "connecting" gives "connecting: " followed by the SSID and then the BSSID
		// in parentheses, each in its toString form.
		StringBuilder sb = new StringBuilder(msg);
		sb.append(": ").append(GetSsid()).append(" (").append(mBssid).append(')');
		return sb.toString();
	}

	/**
	 * Appends line lineIndex of the spot's description.
	 * @return the index of the next line, or -1 after the last one
	 */
	public int AppendLogLine(int lineIndex, StringBuilder sb)
	{
		// Callers start at 0 and repeat with the returned index until it is -1. Indices 0, 1 and 2
		// return 1, 2 and -1; any other index appends nothing and returns -1.
		int next = -1;
		switch (lineIndex)
		{
		case 0:
			sb.append(GetSsid()).append(" (").append(mBssid).append(") rssi=").append(GetRssiAsInt())
				.append(" grp=").append(WfTypeStr.TPreferenceGroup_(mPreferenceGroup))
				.append(" gui=").append(WfTypeStr.TGuiGroup_(GetGuiGroup()))
				.append(" order=").append(mConnectionOrder);
			next = 1;
			break;
		case 1:
			sb.append("cand=").append(WfTypeStr.boolean_(mIsConnectionCandidate))
				.append(" conn=").append(WfTypeStr.boolean_(mIsConnected))
				.append(" shdw=").append(WfTypeStr.boolean_(mIsShadowed))
				.append(" age=").append(mAge)
				.append(" tried=").append(WfTypeStr.boolean_(mAlreadyTried))
				.append(" failed=").append(WfTypeStr.boolean_(mAlreadyFailed))
				.append(" prof=").append(WfTypeStr.boolean_(mHasProfile))
				.append(" pref=").append(WfTypeStr.TUserPreference_(GetUserPreference()));
			next = 2;
			break;
		case 2:
			sb.append("cptv=").append(WfTypeStr.boolean_(IsCaptive()))
				.append(" login=").append(WfTypeStr.TCaptiveLoginType_(GetLoginType()))
				.append(" inet=").append(InternetStatus())
				.append(" local=").append(WfTypeStr.boolean_(mAccessMeasuredLocally))
				.append(" lan=").append(WfTypeStr.boolean_(mLanConnectedWhileMeasuring))
				.append(" q=").append(GetWiFiQuality()).append('/').append(GetCellQuality())
				.append(" btc=").append(mShared.GetQuality().GetBetterThanCellCounter())
				.append(" cnr=").append(mCnr);
			break;
		default:
			break;
		}
		return next;
	}
}
