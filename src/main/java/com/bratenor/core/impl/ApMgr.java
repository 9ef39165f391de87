package com.bratenor.core.impl;

import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorApProviderListItf;
import com.bratenor.behave.BehaviorCacheDataProviderItf;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.WiFiOff;
import com.bratenor.behave.notif.WiFiOn;
import com.bratenor.cache.ApCache;
import com.bratenor.cache.ApCacheItf;
import com.bratenor.cache.CommunityCacheItf;
import com.bratenor.cache.CommunityCacheMgr;
import com.bratenor.cache.CommunityCacheObserverItf;
import com.bratenor.cache.TCacheType;
import com.bratenor.cache.WfCacheConfigItf;
import com.bratenor.cache.WfCacheFileItf;
import com.bratenor.cache.WfQualityUtils;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.wrap.WfConfigWrapper;
import com.bratenor.conf.wrap.WfPreferencesItf;
import com.bratenor.conf.wrap.WfPremiumProviderItf;
import com.bratenor.conf.wrap.WfPremiumResolverItf;
import com.bratenor.core.AccessPointItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.BeaconItf;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.core.type.TEncMode;
import com.bratenor.core.type.TInternetTestChannel;
import com.bratenor.core.type.TMappingOrigin;
import com.bratenor.core.type.TUserPreference;
import com.bratenor.dtct.TServiceDetectorResult;
import com.bratenor.dtct.TWisprProxyValues;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TMapType;
import com.bratenor.util.WfHashMapIterator;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import wefi.cl.AddressRes;
import wefi.cl.ApRes;
import wefi.cl.CnrScan;
import wefi.cl.LocationRes;
import wefi.cl.PublicInfoRes;
import wefi.cl.ScanResInfo;
import wefi.cl.WeFiHesConv;

/**
 * Serves as both the scan observer that fills the table and the connection picker that reads it,
 * so a single monitor (this) guards every change to the map, the sorted list and the round state;
 * it also observes the community cache and the sorter.
 */
public class ApMgr implements ApMgrInternalItf, ConnPickerItf, ScannerObserverItf, CommunityCacheObserverItf, AccessPointSorterObserverItf, 
    BehaviorApProviderItf
{
  /**
   * May be null; when it is, change and disconnect notifications and opaque creation are all
   * skipped.
   */
  private ApMgrObserverItf mObserver;
  private ScannerItf mScanner;
  private WfConfigItf mConfig;
  private BehaviorMgrItf mBehaviorMgr;
  /**
   * Holds the current cell data and the cellular quality score that this class sets on each normal
   * scan and compares with each spot's Wi-Fi quality.
   */
  private WfCellMgr mCellMgr;

  /**
   * Master table; entries are added only by NewAccessPoint and removed only in
   * PostMergeAccessPoint. The sorter receives this same map instance in Construct and orders it
   * directly.
   */
  private HashMap<Bssid,AccessPoint> mAccessPoints;
  private AccessPointShadower mShadower;
  private TimeFactoryItf mTimeFactory;

  /**
   * Dirty flag for mApList; any change that may alter the order sets it, and only DoSortSpots
   * clears it after taking a fresh order. It starts true so the first read sorts.
   */
  private boolean mNeedsSorting = true;

  private ApCacheItf mLocalCache;
  private CommunityCacheMgr mCommunityCache; // is null if community cache is not enabled
  /**
   * Starts true so the first normal scan reloads cache details into existing entries;
   * CommCache_OnChange sets it again and PreMerge clears it.
   */
  private boolean mCommCacheUpdate = true;

  private AccessPointPreferencer mPreferencer;
  private AccessPointSorter mSorter;

  /**
   * Together with mMaxSameRssiRepeats, this limits how long an unchanged RSSI still counts as
   * fresh in IsFreshRssi; a value of zero or below turns that test off. Both start at zero, so
   * every RSSI is fresh until SetInvalidRssiParams is called.
   */
  private long mMaxSameRssiMilli;
  private int mMaxSameRssiRepeats;

  private WhiteListMgr mWhiteListMgr;
  private WfPremiumResolverItf mPremiumResolver;

  /**
   * Concatenation of provider names whose premium credentials are known; names are appended with
   * no separator, membership is tested with indexOf, and removal cuts out the first match.
   */
  private String mProvidersWithCreds;

  private WfConfigWrapper mConfigWrapper;

  /**
   * Null while not connected; changed only by DoSetConnected and read by OnConnect and
   * GetConnectedAccessPoint.
   */
  private Bssid mConnectedBssid;

  /**
   * True once GetNext has returned cellular in the current round; it blocks a second cellular item
   * and makes IsBetterThanCellular accept any spot. AfterRoundEnd and RestartIteration clear it.
   */
  private boolean mCellReturned;

  /**
   * Local time of the last merge; used as the RSSI timestamp and as the end point when IsFreshRssi
   * measures how long the RSSI stayed unchanged.
   */
  private long mLastScanTimestamp;

  /**
   * Raised by SetConnectedForEachSpot when the connected spot should be left;
   * HandleBadConnectedSpot consumes it once.
   */
  private boolean mShouldDisconnectFromSpot;
  /**
   * Recomputed on each normal scan in PostMerge: true if any home spot that is not aged is in the
   * table.
   */
  private boolean mHomeSpotVisible;

  /**
   * True when at least one spot passed ApConsistentlyBetterThanCellular during the last normal
   * scan; IsWiFiBetterThanCell returns it as is.
   */
  private boolean mWiFiConsistentlyBetterThanCell;

  /**
   * The entry whose historic cellular score currently sets the global cell quality; null after a
   * reset means no scanned spot had such a score so far.
   */
  private AccessPoint mStrongestApWithHistoricCellQuality;

  private static final String mActionPrefix = "(>) ";

  private static final String mModule = "ApMgr";

  /**
   * The count that IncreaseBetterThanCellCounter must reach before a level-one spot is reported as
   * consistently better than cellular.
   */
  private static final int NUM_SCANS_FOR_CONSISTENCY = 3;

  /**
   * OnConnect drops the whole report, address and location included, when the CNR equals this
   * value.
   */
  private static final long SERVER_SILLY_LAN_CNR = 104453L; // CNR reported for a LAN connection, ignored

  /********************* Public interface ***************************************************************************/
  public static ApMgr Create(ApMgrObserverItf observer,WfConfigItf config,String wefiRootDir,
      WfCacheConfigItf cacheConfig,BehaviorMgrItf behaviorMgr,ScannerItf scanner) throws WfException
  {
    // Two-phase build: the private constructor only assigns fields, and Construct does the work
    // that can throw, so a failure propagates and no partly built manager is returned.
    ApMgr mgr = new ApMgr(observer,config,behaviorMgr,scanner);
    mgr.Construct(wefiRootDir,cacheConfig);
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,"Ap-Mgr object created successfully");
    return mgr;
  }

  /**
   * Forces the local cache to storage; a failure there is ignored so the community cache is still
   * closed.
   */
  public void Destroy()
  {
    try
    {
      mLocalCache.Sync(true);
    }
    catch (WfException e)
    {
    }
    if (mCommunityCache != null)
      mCommunityCache.Close();
  }

  // raw scan results received from platform scanner
  @Override
  public void Scanner_OnResults(ArrayList<BeaconItf> beaconList)
  {
    WfCellItf nullCellular = null;
    Scanner_OnResultsWithCellular(beaconList,nullCellular); // without cellular data
  }

  @Override
  public void Scanner_OnResultsWithCellular(ArrayList<BeaconItf> beaconList, WfCellItf cellData)
  {
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,"Got scan results: "+beaconList.size()+" spots, isCell="+(cellData!=null));

    // Cell data is stored before the merge so that IsCellAvailable and the quality calculations
    // inside it see this scan's cellular state; null clears it.
    mCellMgr.SetCellData(cellData);

    // Only the merge runs under the monitor; the observer callbacks below run after the lock is
    // released.
    synchronized (this)
    {
      MergeScanResults(beaconList,TMergeReason.MGR_NORMAL_SCAN);
    }
    // The disconnect flag checked next was computed by DoSetConnected at the end of the merge, so
    // this order notifies about the new table before any disconnect request.
    NotifyChange();
    HandleBadConnectedSpot();

    try
    {
      // Non-forced sync; a storage error is ignored so it cannot affect scan handling.
      mLocalCache.Sync(false); // may have changed, sync to storage
    }
    catch (WfException e)
    {
    }
  }

  @Override
  public ArrayList<AccessPointItf> GetAccessPoints()
  {
    // Default view: sorted order, without shadowed, aged or ad-hoc spots, each entry passed
    // through Duplicate.
    return GetAccessPoints(TShadowedFlag.EXCLUDE_SHADOWED,TAgedFlag.EXCLUDE_AGED,
        TAdHocFlag.EXCLUDE_ADHOC);
  }

  @Override
  public ArrayList<AccessPointItf> GetAccessPointsIncludingShadowed()
  {
    return GetAccessPoints(TShadowedFlag.INCLUDE_SHADOWED,TAgedFlag.EXCLUDE_AGED,
        TAdHocFlag.EXCLUDE_ADHOC);
  }

  @Override
  public ArrayList<AccessPointItf> GetAllAccessPointsForDebugOnly()
  {
    return GetAccessPoints(TShadowedFlag.INCLUDE_SHADOWED,TAgedFlag.INCLUDE_AGED,TAdHocFlag.INCLUDE_ADHOC);
  }

  @Override
  public void SetInvalidRssiParams(int maxRepeats,long maxMilliSec)
  {
    // Both values are read during merges under the same monitor, so a merge never sees one new
    // value and one old.
    synchronized (this)
    {
      mMaxSameRssiRepeats = maxRepeats;
      mMaxSameRssiMilli = maxMilliSec;
    }
  }

  @Override
  public void OnWakeupFromHibernation()
  {
    // Takes a fresh timestamp so that every entry's scan parameters are reset against the wake-up
    // time.
    UpdateLastScanTime();
    WfHashMapIterator<Bssid,AccessPoint> iter = GetApIterator();
    while (iter.hasNext())
    {
      Map.Entry<Bssid,AccessPoint> entry = iter.next();
      AccessPoint ap = entry.getValue();
      ap.ResetScanParams(mLastScanTimestamp);
    }
  }

  /**
   * Set whether or not Access Point Spot has a profile configured to the device.
   * @param bssid Access Point managed by the profile configured to the device.
   * @param hasProfile True if profile defined
   * @return false if no access point with this BSSID is known, true otherwise
   */
  @Override
  public boolean SetHasProfile(Bssid bssid, boolean hasProfile)
  {
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,BssidActionColonString("SetHasProfile",bssid));
    synchronized (this)
    {
      // An unknown BSSID returns false and creates no entry.
      AccessPoint ap = mAccessPoints.get(bssid);
      if (ap == null)
        return false;
      // An unchanged value returns true without resorting or notifying.
      if (ap.HasProfile() == hasProfile)
        return true; // no change
      ap.SetHasProfile(hasProfile);
      mNeedsSorting = true;
    }
    NotifyChange();
    return true;
  }

  @Override
  public void OnWiFiOn(Traffic wifiTraffic)
  {
    // Wi-Fi state changes start a new picker round before the behavior manager is told.
    RestartIteration();
    if (mBehaviorMgr != null)
    {
      // Stays 0 when the time factory fails; the notification is sent anyway.
      long localTime = 0;
      try
      {
        TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
        localTime = timeFactory.LocalTime();
      }
      catch (WfException e)
      {
      }
      WiFiOn notif = new WiFiOn(localTime,wifiTraffic);
      mBehaviorMgr.Notify(notif);
    }
  }

  @Override
  public void OnWiFiOff()
  {
    RestartIteration();
    if (mBehaviorMgr != null)
    {
      long localTime = 0;
      try
      {
        TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
        localTime = timeFactory.LocalTime();
      }
      catch (WfException e)
      {
      }
      WiFiOff notif = new WiFiOff(localTime);
      mBehaviorMgr.Notify(notif);
    }
  }

  @Override
  public ArrayList<WfCacheFileItf> GetComCacheFilesDebugOnly()
  {
    return mCommunityCache == null ? null : mCommunityCache.GetComCacheFilesDebugOnly();
  }

  @Override
  public AccessPointInternalItf CastToInternal(AccessPointItf ap)
  {
    // Works only for AccessPoint instances; any other implementation of the interface makes the
    // cast throw ClassCastException.
    AccessPoint genAp = (AccessPoint) ap;
    return genAp;
  }

  /*
   * Topology response handling
   */
  @Override
  public void HandleTopologyResponse(ArrayList<ApRes> lst) throws WfException
  {
    // The whole list is handled under one lock; an entry that throws is logged with its index and
    // skipped, so later entries still apply.
    synchronized (this)
    {
      int size = lst.size();
      for (int i = 0; i < size; i++)
      {
        ApRes res = lst.get(i);
        try
        {
          HandleApRes(res);
        }
        catch (WfException e)
        {
          if (WfLog.mLevel >= 2)
            WfLog.Warn(mModule,"Failed to handle ApRes at index "+i+": "+e.toString());
        }
      }
    }
    // Forced because topology data can change any entry's ranking and HandleApRes does not set the
    // dirty flag itself.
    SortSpots(TSortPolicy.TSP_FORCE_SORTING);
    NotifyChange();
  }

  @Override
  public boolean SetCaptive(Bssid bssid, boolean isCaptive)
  {
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,BssidActionColonString("SetCaptive",bssid)+isCaptive);
    boolean isChange = false;
    AccessPoint ap;
    synchronized (this)
    {
      ap = GetApOrWarn(bssid,"SetCaptive");
      if (ap != null)
      {
        boolean wasCaptive = ap.IsCaptive();
        // XOR is true only when the flag actually flips; for an unknown BSSID isChange stays
        // false.
        isChange = isCaptive ^ wasCaptive;
        ap.SetIsCaptive(isCaptive);
      }
      mNeedsSorting |= isChange;
    }
    if (isChange)
      NotifyChange();
    // UpdateCache ignores null, so nothing is written for an unknown BSSID; a known entry is
    // written even when nothing changed.
    UpdateCache(ap);
    return isChange;
  }

  @Override
  public void OnConnect(TConnType connType,long cnr,AddressRes address,PublicInfoRes publicInfo,
      LocationRes location)
  {
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,"SetConnectedCnr: "+cnr);
    boolean change = false;
    AccessPoint ap;
    synchronized (this)
    {
      // Reports are ignored while not connected, for non-Wi-Fi connections and for the LAN CNR,
      // and then nothing is cached either.
      if (mConnectedBssid == null)
        return;
      if (connType != TConnType.CNT_WIFI)
        return;
      if (cnr == SERVER_SILLY_LAN_CNR)
        return;
      ap = mAccessPoints.get(mConnectedBssid);
      
      // The non-short-circuit |= makes all four handlers run even after an earlier one reports a
      // change.
      change |= ap.SetCnr(cnr);
      change |= ap.HandleAddressRes(address);
      change |= ap.HandlePublicInfoRes(publicInfo);
      change |= ap.HandleLocationRes(location);
    }
    if (change)
      NotifyChange();
    UpdateCache(ap);
  }

  @Override
  public boolean SetMeasuredCaptiveDetails(Bssid bssid, TCaptiveLoginType loginType,
      String redirectLinkDomain, String redirectLinkParam)
  {
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,BssidActionColonString("SetMeasuredCaptiveDetails",bssid)+
          WfTypeStr.TCaptiveLoginType_(loginType));
    AccessPoint ap;
    boolean isChange;
    synchronized (this)
    {
      ap = GetApOrWarn(bssid,"SetCaptiveDetails");
      if (ap == null)
        return false;
      // Captive details are accepted only for spots whose captive state came from a local
      // measurement.
      if (!ap.IsCaptive() || !ap.IsAccessMeasuredLocally())
      {
        if (WfLog.mLevel >= 2)
          WfLog.Warn(mModule,ApMsg(ap,"SetCaptiveDetails: Ignored. AP not locally set as captive"));
        return false;
      }
      TCaptiveLoginType prevLoginType = ap.GetLoginType();
      ap.SetMeasuredCaptiveDetails(loginType,redirectLinkDomain,redirectLinkParam);
      // Only a login type change counts as a change; new redirect domain or parameter values are
      // cached but do not cause a resort or notification.
      isChange = (loginType != prevLoginType);
      mNeedsSorting |= isChange;
    }
    if (isChange)
      NotifyChange();
    UpdateCache(ap);
    return true;
  }

  @Override
  public boolean SetVerified(Bssid bssid, boolean isVerified)
  {
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,BssidActionColonString("SetVerified",bssid)+isVerified);
    boolean isChange;
    AccessPoint ap;
    synchronized (this)
    {
      ap = GetApOrWarn(bssid,"SetVerified");
      if (ap == null)
        return false;
      isChange = ap.IsInternetVerified() ^ isVerified;
      ap.SetInternetVerified(isVerified);
      mNeedsSorting |= isChange;
    }
    if (isChange)
      NotifyChange();
    UpdateCache(ap);
    return true;
  }

  @Override
  public boolean SetInternetTestResult(BeaconItf beacon,TInternetTestChannel channel,
      TServiceDetectorResult result)
  {
    // Any channel other than the one guaranteed to use Wi-Fi counts as LAN-connected, because the
    // result may have come over another interface.
    boolean lanConnected = (channel != TInternetTestChannel.ITC_TEST_GUARANTEED_TO_USE_WIFI);
    Bssid bssid = beacon.GetBssid();
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,BssidActionColonString("SetInternetTestResult",bssid)+
          WfTypeStr.TServiceDetectorResult_(result)+", lan="+lanConnected);
    boolean isChange = false;
    AccessPoint ap;
    synchronized (this)
    {
      // Creates or re-merges the entry when the beacon is not in the table or its identity differs
      // from the stored one.
      ap = GetOrCreateAccessPoint(beacon);
      ap.SetLanConnectedWhileMeasuring(lanConnected);
      // The spot is marked connected before the LAN check, so a LAN result still updates the
      // connected state.
      SetConnected(bssid);
      if (lanConnected)
        return true; // result may not come from Wi-Fi: do not modify spot state
      ap.SetAccessMeasuredLocally(true);

      // Internet marks the spot verified, captive marks it locally measured captive, and any other
      // result clears local verification.
      switch (result)
      {
      case WF_SERVICE_INTERNET:
        isChange |= ap.SetInternetVerifiedUninterrupted(true);
        break;
      case WF_SERVICE_CAPTIVE:
        isChange |= ap.SetCaptiveMeasuredLocally(true);
        break;
      default:
        isChange |= ap.SetInternetVerifiedLocally(false);
        break;
      }
      ap.SetInternetTestResult(result == TServiceDetectorResult.WF_SERVICE_INTERNET);
      mNeedsSorting |= isChange;
    }
    // Called for every Wi-Fi-channel result, even when isChange is false.
    NotifyChange();
    HandleBadConnectedSpot();
    UpdateCache(ap);
    return true;
  }

  @Override
  public boolean SetUserPreference(Bssid bssid, TUserPreference value)
  {
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,BssidActionColonString("SetUserPreference",bssid)+
          WfTypeStr.TUserPreference_(value));
    boolean isChange;
    synchronized (this)
    {
      AccessPoint ap = GetApOrWarn(bssid,"SetUserPreference");
      if (ap == null)
        return false;
      isChange = DoSetUserPreference(ap,value);
    }
    if (isChange)
      NotifyChange();
    return true;
  }

  @Override
  public boolean SetClientMapping(double latitude, double longitude, TMapType mapType)
  {
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,"SetClientMapping: "+"type="+mapType+", lat="+latitude+",lng="+longitude);
    // Only cell-location mapping is applied, and it goes to every non-aged spot; other map types
    // are logged and refused.
    if (mapType == TMapType.MPT_CELL_LOCATION)
    {
      synchronized (this)
      {
        WfHashMapIterator<Bssid,AccessPoint> iter = GetApIterator();
        while (iter.hasNext())
        {
          Map.Entry<Bssid,AccessPoint> entry = iter.next();
          AccessPoint ap = entry.getValue();
          if (ap.IsAged())
            continue;
          ap.SetMapping(TMappingOrigin.MPO_MAPPED_BY_CLIENT,latitude,longitude,mapType,-1L);
        }
        return true;
      }
    }
    else
    {
      if (WfLog.mLevel >= 2)
        WfLog.Warn(mModule,"Client mapping of type "+mapType+" not yet supported");
      return false;
    }
  }

  @Override
  public boolean SetMeasuredWisprDetails(Bssid bssid, String networkId, String locName,
      String loginUrl, String abortLoginUrl, TWisprProxyValues proxy, String logOffUrl)
  {
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,BssidActionString("SetMeasuredWisprDetails",bssid));
    AccessPoint ap;
    synchronized (this)
    {
      ap = GetApOrWarn(bssid,"SetMeasuredWisprDetails");
      if (ap == null)
        return false;
      ap.SetWisprLocalResults(networkId,locName,loginUrl,abortLoginUrl,proxy,logOffUrl);
    }
    UpdateCache(ap);
    return true;
  }

  @Override
  public boolean SetWisprCredentials(Bssid bssid, String userName, String password)
  {
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,BssidActionString("SetWisprCredentials",bssid));
    // Both strings must be non-null and non-empty; a user name with an empty password counts as no
    // credentials and clears the known flag.
    boolean hasCreds = userName != null && password != null && userName.length() > 0
        && password.length() > 0;
    AccessPoint ap;
    synchronized (this)
    {
      ap = GetApOrWarn(bssid,"SetWisprCredentials");
      if (ap == null)
        return false;
      boolean hadCredsBefore = ap.IsWisprCredsKnown();
      // An unchanged credential state returns true with no cache write.
      if (hasCreds == hadCredsBefore)
        return true; // no change
      ap.SetWisprCredsKnown(hasCreds);
    }
    UpdateCache(ap);
    return true;
  }

  @Override
  public boolean SetPremiumCredentials(String providerName, String userName, String password)
  {
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,"SetPremiumCredentials");
    boolean result;
    boolean hasCreds = userName != null && password != null && userName.length() > 0
        && password.length() > 0;
    // An unknown provider is logged and refused without touching any state.
    if (!ProviderExists(providerName))
    {
      if (WfLog.mLevel >= 1)
        WfLog.Err(mModule,"Provide \""+providerName+"\" does not exist");
      result = false;
    }
    else
    {
      boolean isChange;
      synchronized (this)
      {
        // A negative index means no credentials were recorded for this name; on removal the same
        // index marks the span to cut.
        int index = mProvidersWithCreds.indexOf(providerName);
        boolean hadCredsBefore = (index >= 0);
        StringBuilder sb = new StringBuilder(mProvidersWithCreds);
        if (hasCreds == hadCredsBefore)
          return true; // no change
        if (hasCreds)
          sb.append(providerName);
        else
          sb.replace(index,index+providerName.length(),"");
        mProvidersWithCreds = sb.toString();
        // Recomputes the premium-credentials flag for every spot that maps to a premium provider;
        // only flags that actually flip count as a change.
        isChange = UpdatePremiumCredsForAllSpots();
        if (isChange)
          mNeedsSorting = true;
      }
      if (isChange)
        NotifyChange();
      result = true;
    }
    return result;
  }

  /********************** implement BehaviorApProviderItf *********************************************************/
  @Override
  public void BehaviorApProvider_GetList(BehaviorApProviderListItf lst)
  {
    // Reads the sorted list: the best is set only when the top-ranked spot is a connection
    // candidate, and the list then holds every candidate in order, that best spot included.
    synchronized (this)
    {
      SortSpots(TSortPolicy.TSP_ONLY_IF_NEEDED);
      int size = mApList.size();
      // An empty table leaves lst untouched, with neither best nor list set.
      if (size == 0)
        return;
      AccessPoint ap = mApList.get(0);
      if (ap.IsConnectionCandidate())
      {
        CnrScan cnrScan = ApToCnrScan(ap);
        lst.SetBest(cnrScan);
      }
      ArrayList<CnrScan> cnrScanList = new ArrayList<CnrScan>();
      for (int i = 0; i < size; i++)
      {
        AccessPoint ap1 = mApList.get(i);
        if (ap1.IsConnectionCandidate())
        {
          CnrScan cnrScan = ApToCnrScan(ap1);
          cnrScanList.add(cnrScan);
        }
      }
      lst.SetList(cnrScanList);
    }
  }

  @Override
  public int BehaviorApProvider_GetNumWiFiCandidates()
  {
    // Counts candidates in the sorted list as last built; no sort is done first.
    int count = 0;
    synchronized (this)
    {
      int size = mApList.size();
      for (int i = 0; i < size; i++)
      {
        AccessPoint ap = mApList.get(i);
        if (ap.IsConnectionCandidate())
          ++count;
      }
    }
    return count;
  }
  /********************** implement ConnPickerItf *****************************************************************/
  @Override
  public ConnPickerItemItf GetNext()
  {
    // Each call returns one item. With level-one A and B, level-two C and D, and cellular allowed,
    // calls give A, B, cellular, C, round end; then A, B, cellular, D, and finally exhausted. A
    // and B come back after C because its pick reset the level-one tried flags, and the last
    // level-two pick resets all flags.
    ConnPickerItemItf connItem;
    synchronized (this)
    {
      // With Wi-Fi disallowed, every call goes to GetNextWhenWiFiNotAllowed and no spot is
      // returned.
      boolean wifiAllowed = mSorter.GetConnectToWiFi();
      if (!wifiAllowed)
        connItem = GetNextWhenWiFiNotAllowed();
      else
      {
        SortSpots(TSortPolicy.TSP_ONLY_IF_NEEDED);
        if (mLevelTwoReturned)
        {
          // we last returned a level two Wi-Fi spot: end the round now
          mLevelTwoReturned = false;
          connItem = AfterRoundEnd();
        }
        else
        {
          // First untried level-one spot in sorted order.
          AccessPoint ap = GetNextFromLevelOne();
          // ConnPickerResult may still turn this into a cellular item when cellular is not worse;
          // the spot then stays untried and is returned on the next call.
          if (ap != null)
            connItem = ConnPickerResult(TConnPickerItemType.ITT_NORMAL_AP,ap);
          else
          {
            // Once every level-one spot has been tried, cellular is offered before any level-two
            // spot, at most once per round.
            if (CellAllowedInThisRound())
            {
              if (WfLog.mLevel >= 4)
                WfLog.Debug(mModule,"Returning cellular, because all first priority Wi-Fi spots have been tried");
              connItem = ConnPickerResult(TConnPickerItemType.ITT_CELLULAR);
            }
            else
            {
              ap = GetNextFromLevelTwo();
              if (ap != null)
              {
                mLevelTwoReturned = true;
                connItem = ConnPickerResult(TConnPickerItemType.ITT_UNLIKELY_AP,ap);
              }
              else
                connItem = AfterRoundEnd();
            }
          }
        }
      }
    }
    return connItem;
  }

  /**
   * Gives cellular when it is allowed and not yet returned in this round, otherwise ends the
   * round; since Wi-Fi is off, AfterRoundEnd always reports exhaustion here, so calls alternate
   * cellular and exhausted.
   */
  private ConnPickerItemItf GetNextWhenWiFiNotAllowed()
  {
    ConnPickerItemItf connItem;
    if (CellAllowedInThisRound())
    {
      if (WfLog.mLevel >= 4)
        WfLog.Debug(mModule,"GetNext: Returning cellular, because Wi-Fi not allowed");
      connItem = ConnPickerResult(TConnPickerItemType.ITT_CELLULAR);
    }
    else
      connItem = AfterRoundEnd();
    return connItem;
  }

  /**
   * Clears the cellular mark so the next round may offer cellular again; the round-end item is
   * chosen only while Wi-Fi is allowed and untried level-two spots were left at the last search.
   */
  private ConnPickerItemItf AfterRoundEnd()
  {
    mCellReturned = false;
    boolean wifiAllowed = mSorter.GetConnectToWiFi();
    return (wifiAllowed && !mAllLevelTwoTried) ? ConnPickerResult(TConnPickerItemType.ITT_ROUND_END)
        : ConnPickerResult(TConnPickerItemType.ITT_CONNECTION_OPTIONS_EXHAUSTED);
  }

  @Override
  public void RestartIteration()
  {
    synchronized (this)
    {
      // False resets every spot, not only level one, though captive spots may stay tried depending
      // on the connect preferences.
      MarkSpotsAsNotTried(false); // spots tried in the previous round may be tried again
      mCellReturned = false;
    }
  }

  @Override
  public boolean SetAssociateResult(BeaconItf beacon, boolean success)
  {
    Bssid bssid = beacon.GetBssid();
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,BssidActionColonString("SetAssociateResult",bssid)+success);
    synchronized (this)
    {
      // A failure marks the spot tried and failed, so the picker skips it and
      // HasMoreConnectionOptions no longer counts it; a success makes it the connected spot.
      AccessPoint ap = GetOrCreateAccessPoint(beacon);
      if (!success)
      {
        ap.SetAlreadyTried(true);
        ap.SetAlreadyFailed(true);
      }
      if (success)
      {
        SetConnected(bssid); // this also results in SortSpots
      }
    }
    NotifyChange();
    HandleBadConnectedSpot();
    return true;
  }

  @Override
  public boolean SetDhcpResult(BeaconItf beacon, boolean success)
  {
    Bssid bssid = beacon.GetBssid();
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,BssidActionColonString("SetDhcpResult",bssid)+success);
    synchronized (this)
    {
      AccessPoint ap = GetOrCreateAccessPoint(beacon);
      if (ap == null)
        return false;
      if (!success)
      {
        ap.SetAlreadyTried(true);
        ap.SetAlreadyFailed(true);
      }
      if (success)
      {
        SetConnected(bssid); // this also results in SortSpots
      }
    }
    NotifyChange();
    HandleBadConnectedSpot();
    return true;
  }

  @Override
  public void SetWiFiDisconnected()
  {
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,"SetDisonnected");
    synchronized (this)
    {
      // Only a real disconnect resorts and notifies; here the notification is sent while still
      // holding the monitor.
      boolean wasConnected = (mConnectedBssid != null);
      SetConnected(null);
      if (wasConnected)
      {
        mNeedsSorting = true;
        NotifyChange();
      }
    }
  }

  @Override
  public AccessPointItf GetConnectedAccessPoint()
  {
    // Null when not connected, or when the connected entry is shadowed.
    return GetAccessPointByBssid(mConnectedBssid);
  }

  /**
   * Returns the result of Duplicate, not the table entry; null for a null BSSID, an unknown BSSID
   * or a shadowed entry.
   */
  @Override
  /**
   * can only be used to duplicate non-shadowed access points
   * */
  public AccessPointItf GetAccessPointByBssid(Bssid bssid)
  {
    synchronized (this)
    {
      AccessPoint apDup;
      if (bssid == null)
        apDup = null;
      else
      {
        AccessPoint ap = mAccessPoints.get(bssid);
        if (ap == null)
          apDup = null;
        else
        {
          if (ap.IsShadowed())
            apDup = null;
          else
            apDup = ap.Duplicate();
        }
      }
      return apDup;
    }
  }

  @Override
  public boolean SetPremiumDisclaimerResponse(Bssid bssid, boolean isAccepted)
  {
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,"SetPremiumDisclaimerResponse");
    boolean result;
    // A null, unknown or shadowed BSSID gives false without notifying; an accepted call always
    // notifies, even if the response is the same as before.
    if (bssid == null)
      result = false;
    else
    {
      synchronized (this)
      {
        AccessPoint ap = mAccessPoints.get(bssid);
        if (ap == null)
          return false;
        if (ap.IsShadowed())
          return false;
        ap.SetPremiumDisclaimerResponse(isAccepted);
      }
      NotifyChange();
      result = true;
    }
    return result;
  }

  @Override
  public boolean SetNonPublicDisclaimerResponse(Bssid bssid, boolean isAccepted)
  {
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,"SetNonPublicDisclaimerResponse");
    boolean result;
    if (bssid == null)
      result = false;
    else
    {
      synchronized (this)
      {
        AccessPoint ap = mAccessPoints.get(bssid);
        if (ap == null)
          return false;
        if (ap.IsShadowed())
          return false;
        ap.SetNonPublicDisclaimerResponse(isAccepted);
      }
      NotifyChange();
      result = true;
    }
    return result;
  }

  @Override
  public boolean IsSeen(TBeaconType type, Ssid ssid, TEncMode encMode)
  {
    synchronized (this)
    {
      // Matches on shared identity (SSID, beacon type, encryption) among visible entries only; the
      // first match in hash order wins.
      AccessPoint ap = FindByShared(ssid,type,encMode,true);
      boolean found = (ap != null);
      return found;
    }
  }

  @Override
  public Bssid GetBssidOf(TBeaconType type, Ssid ssid, TEncMode encMode)
  {
    synchronized (this)
    {
      AccessPoint ap = FindByShared(ssid,type,encMode,true);
      Bssid bssid = (ap != null) ? ap.GetBssid() : null;
      return bssid;
    }
  }

  /********************* implement AccessPointSorterObserverItf ***************************************************************/
  @Override
  public void AccessPointSorter_OnParamsChanged()
  {
    // Forced because the sorter's parameters changed; the observer is not notified here.
    SortSpots(TSortPolicy.TSP_FORCE_SORTING);
  }

  /************************ private methods ************************************************************************/
  private ApMgr(ApMgrObserverItf observer,WfConfigItf config,BehaviorMgrItf behaviorMgr,
      ScannerItf scanner)
  {
    // Assigns only members whose creation cannot fail; mApList starts empty so list queries are
    // valid before the first sort.
    mObserver = observer;
    mConfig = config;
    mBehaviorMgr = behaviorMgr;
    mScanner = scanner;
    mAccessPoints = new HashMap<Bssid,AccessPoint>();
    mShadower = new AccessPointShadower();
    mProvidersWithCreds = "";
    mCellMgr = WfCellMgr.UpCast(CoreFactory.GetCellMgr());
    mApList = new ArrayList<AccessPoint>();
  }

  private void Construct(String wefiRootDir,WfCacheConfigItf cacheConfig) throws WfException
  {
    // The time factory is taken first so merges can stamp RSSI values; the sorter is built last
    // because it needs the finished map and this object as its observer.
    mTimeFactory = TimeGlobals.GetFactory();
    
    mLocalCache = ApCache.Create(wefiRootDir,cacheConfig);

    boolean enableComCache = cacheConfig.EnableCommunityCache();
    // When disabled, mCommunityCache stays null and every use of it checks for that.
    if (enableComCache)
    {
      mCommunityCache = CommunityCacheMgr.CreateAndOpen(wefiRootDir,cacheConfig,mConfig);
      mCommunityCache.RegisterObserver(this);
    }
    mConfigWrapper = WfConfigWrapper.Create(mConfig);
    mPreferencer = AccessPointPreferencer.Create();
    mPremiumResolver = mConfigWrapper.GetPremiumResolver();
    InitWhiteList();
    mSorter = AccessPointSorter.Create(mAccessPoints,mConfig,this);
  }

  /**
   * A failure to read the white list is logged and leaves the manager empty, so construction still
   * succeeds.
   */
  private void InitWhiteList()
  {
    mWhiteListMgr = WhiteListMgr.Create();
    try
    {
      ArrayList<WfStringAdapter> list = mConfigWrapper.GetWhiteList();
      mWhiteListMgr.Add(list);
    }
    catch (WfException e)
    {
      if (WfLog.mLevel >= 2)
        WfLog.Warn(mModule,"Failed to initialize white list: "+e.toString());
    }
  }

  /**
   * Sorts if dirty, then filters the sorted list by the three flags and duplicates each kept
   * entry; the indices in the noise log are positions in the full sorted list, not in the result.
   */
  private ArrayList<AccessPointItf> GetAccessPoints(TShadowedFlag shadowedFlag,TAgedFlag agedFlag, 
      TAdHocFlag adhocFlag)
  {
    boolean includeShadowed = (shadowedFlag == TShadowedFlag.INCLUDE_SHADOWED);
    boolean includeAged = (agedFlag == TAgedFlag.INCLUDE_AGED);
    boolean includeAdhoc = (adhocFlag == TAdHocFlag.INCLUDE_ADHOC);
    if (WfLog.mLevel >= 4)
      WfLog.Debug(mModule,"Got access point list request: shadowed="+includeShadowed+", aged="+includeAged+
          ", adhoc="+includeAdhoc);
    synchronized (this)
    {
      SortSpots(TSortPolicy.TSP_ONLY_IF_NEEDED);
      ArrayList<AccessPointItf> accessPoints = new ArrayList<AccessPointItf>();
      int size = mApList.size();
      if (WfLog.mLevel >= 5)
        WfLog.Noise(mModule,"Returning spot(s):");
      for (int i = 0; i < size; i++)
      {
        AccessPoint ap = mApList.get(i);
        if (!includeAged && ap.IsAged())
          continue;
        if (!includeShadowed && ap.IsShadowed())
          continue;
        if (!includeAdhoc && ap.GetIsAdHoc())
          continue;
        AccessPoint clone = ap.Duplicate();
        AccessPointItf clonedItf = clone;
        accessPoints.add(clonedItf);
        if (WfLog.mLevel >= 5)
          WfLog.Noise(mModule," "+i+". "+GetApString(ap));
      }
      if (WfLog.mLevel >= 5)
        WfLog.Noise(mModule,"Number of spots returned: "+accessPoints.size());
      return accessPoints;
    }
  }

  private static String GetApString(AccessPoint ap)
  {
    Ssid ssid = ap.GetSsid();
    Bssid bssid = ap.GetBssid();
    String sSsid = ssid.toString();
    String sBssid = bssid.toString();
    return "bssid = "+sBssid+", ssid = "+sSsid;
  }

  private static String BssidString(Bssid bssid)
  {
    return bssid == null ? "<null>" : bssid.toString();
  }

  private static String BssidMsg(Bssid bssid, String msg)
  {
    StringBuilder sb = new StringBuilder(msg);
    sb.append(": ");
    sb.append(BssidString(bssid));
    return sb.toString();
  }

  /**
   * Builds strings such as "(>) SetCaptive(<bssid>)"; the colon variant below appends ": " so the
   * value can follow.
   */
  private static String BssidActionString(String action, Bssid bssid)
  {
    StringBuilder sb = new StringBuilder(mActionPrefix);
    sb.append(action);
    sb.append("("+bssid.toString()+")");
    String s = sb.toString();
    return s;
  }

  private static String BssidActionColonString(String action, Bssid bssid)
  {
    StringBuilder sb = new StringBuilder(BssidActionString(action,bssid));
    sb.append(": ");
    String s = sb.toString();
    return s;
  }

  private static String ApMsg(AccessPoint ap, String msg)
  {
    String s;
    if (ap == null)
    {
      StringBuilder sb = new StringBuilder(msg);
      sb.append(": <null>");
      s = sb.toString();
    }
    else
      s = ap.ApLogString(msg);
    return s;
  }

  /**
   * Lookup only, no creation; a miss is logged with the caller's name.
   */
  private AccessPoint GetApOrWarn(Bssid bssid,String caller)
  {
    AccessPoint ap = mAccessPoints.get(bssid);
    if (ap == null)
    {
      StringBuilder sb = new StringBuilder(caller);
      sb.append(": No AP found for BSSID");
      if (WfLog.mLevel >= 2)
        WfLog.Warn(mModule,BssidMsg(bssid,sb.toString()));
    }
    return ap;
  }

  /**
   * Central item builder: a spot that is not better than cellular is swapped for cellular when
   * cellular is still allowed in this round; otherwise the spot is marked tried. A cellular item
   * carries the current cell data and sets mCellReturned.
   */
  private ConnPickerItemItf ConnPickerResult(TConnPickerItemType type, AccessPoint ap)
  {
    if (ap != null)
    {
      if (!IsBetterThanCellular(ap) && CellAllowedInThisRound())
      {
        if (WfLog.mLevel >= 4)
          WfLog.Debug(mModule,"GetNext: Returning cellular, because it has better quality than chosen Wi-Fi spot");
        type = TConnPickerItemType.ITT_CELLULAR;
      }
      else
        ap.SetAlreadyTried(true);
    }
    // For a swapped item the spot is still logged but not put into the cellular item.
    AccessPointItf apItf = ap;
    ConnPickerItem item;
    if (type == TConnPickerItemType.ITT_CELLULAR)
    {
      mCellReturned = true;
      item = ConnPickerItem.Create(type,mCellMgr.GetCellData());
    }
    else
      item = ConnPickerItem.Create(type,apItf);
    LogConnPickerItem(type,ap);
    ConnPickerItemItf itemItf = item;
    return itemItf;
  }

  /**
   * Logs a header line, then the spot's first log line at a two-space indent and each later line
   * at four spaces; AppendLogLine returns the next line index, and a negative value ends the loop.
   * setLength(4) keeps the indent between lines.
   */
  private void LogConnPickerItem(TConnPickerItemType type, AccessPoint ap)
  {
    if (WfLog.mLevel >= 4)
    {
      StringBuilder sb = new StringBuilder("GetNext: ");
      sb.append(TConnPickerItemType2String(type)); // header string
      if (WfLog.mLevel >= 4)
        WfLog.Debug(mModule,sb.toString());
      if (ap != null)
      {
        sb.setLength(0);
        sb.append("  ");
        int lineIndex = ap.AppendLogLine(0,sb);
        if (WfLog.mLevel >= 4)
          WfLog.Debug(mModule,sb.toString());
        sb.setLength(0);
        sb.append("    ");
        while (lineIndex >= 0)
        {
          lineIndex = ap.AppendLogLine(lineIndex,sb);
          if (WfLog.mLevel >= 4)
            WfLog.Debug(mModule,sb.toString());
          sb.setLength(4);
        }
      }
    }
  }

  private static String TConnPickerItemType2String(TConnPickerItemType type)
  {
    String s;
    switch (type)
    {
    case ITT_NORMAL_AP:
      s = "normal";
      break;
    case ITT_UNLIKELY_AP:
      s = "unlikely";
      break;
    case ITT_CELLULAR:
      s = "cellular";
      break;
    case ITT_ROUND_END:
      s = "round end";
      break;
    case ITT_CONNECTION_OPTIONS_EXHAUSTED:
      s = "exhausted";
      break;
    default:
      s = "unknwon";
      break;
    }
    return s;
  }

  /**
   * True when cellular was already returned this round, connecting to cellular is not allowed, no
   * cell data exists, or the cell quality is strictly below the spot's Wi-Fi quality; with both at
   * 60 the result is false, so a tie favors cellular.
   */
  private boolean IsBetterThanCellular(AccessPoint ap)
  {
    boolean result;
    if (mCellReturned)
      result = true;
    else
    {
      boolean connectingToCellularAllowed = mSorter.GetConnectToCellular();
      if (!connectingToCellularAllowed)
        result = true;
      else
      {
        WfCellItf cellData = mCellMgr.GetCellData();
        if (cellData == null || mCellMgr.GetCellQuality() < ap.GetWiFiQuality())
          result = true;
        else
          result = false;
      }
    }
    return result;
  }

  private ConnPickerItemItf ConnPickerResult(TConnPickerItemType type)
  {
    AccessPoint nullAp = null;
    return ConnPickerResult(type,nullAp);
  }

  /**
   * Linear pass over mApList; callers sort first so the order is current.
   */
  private AccessPoint GetNextFromLevelOne()
  {
    AccessPoint ap;
    int size = mApList.size();
    for (int i = 0; i < size; i++)
    {
      ap = mApList.get(i);
      if (ap.IsLevelOneSpot() && !ap.AlreadyTried())
        return ap;
    }
    ap = null;
    return ap;
  }

  /**
   * After a pick, only level-one flags are reset while more level-two spots remain; when this was
   * the last one, every spot is reset so the next round starts over.
   */
  private AccessPoint GetNextFromLevelTwo() // returns the first untried level 2 spot, null if none or if cellular
                                            // is allowed in this round
  {
    AccessPoint ap;
    if (CellAllowedInThisRound())
      ap = null;
    else
    {
      ap = FindLevelTwoAndCheckIfItIsLast();
      MarkSpotsAsNotTried(!mAllLevelTwoTried);
    }
    return ap;
  }

  /**
   * True only when cellular connections are allowed, cell data exists and cellular has not yet
   * been returned in this round.
   */
  private boolean CellAllowedInThisRound()
  {
    boolean cellAllowed = mSorter.GetConnectToCellular();
    if (cellAllowed)
    {
      WfCellItf cellData = mCellMgr.GetCellData();
      if (cellData != null && !mCellReturned)
        return true;
    }
    return false;
  }

  /**
   * Set by FindLevelTwoAndCheckIfItIsLast; AfterRoundEnd reads it to choose between round end and
   * exhaustion.
   */
  private boolean mAllLevelTwoTried = false;
  /**
   * Makes the call after a level-two pick end the round, so at most one level-two spot is returned
   * per round.
   */
  private boolean mLevelTwoReturned = false;
  /**
   * Sorted view of mAccessPoints, replaced as a whole by DoSortSpots; it may hold shadowed and
   * aged entries, which readers filter out themselves.
   */
  private ArrayList<AccessPoint> mApList;

  /**
   * With untried level-two spots [C, D] it returns C and leaves the flag false; with [D] it
   * returns D with the flag true; with none it returns null with the flag true.
   */
  private AccessPoint FindLevelTwoAndCheckIfItIsLast() // returns the first untried level 2 spot (or null);
                                                       // mAllLevelTwoTried tells whether it is the last one
  {
    AccessPoint ap = null;
    mAllLevelTwoTried = true;
    int size = mApList.size();
    for (int i = 0; i < size; i++)
    {
      AccessPoint tmp = mApList.get(i);
      if (tmp.IsLevelTwoSpot() && !tmp.AlreadyTried())
      {
        if (ap != null)
        {
          mAllLevelTwoTried = false;
          return ap;
        }
        ap = tmp;
      }
    }
    return ap;
  }

  /**
   * Reads the preferences on every call and closes them in finally; if reading fails, both connect
   * options stay false.
   */
  private void MarkSpotsAsNotTried(boolean onlyLevelOne)
  {
    boolean connectSignIn = false; // both preferences off is the default
    boolean connectAcceptTerms = false;
    WfPreferencesItf prefs = null;
    try
    {
      prefs = mConfigWrapper.GetPreferencesConfig();
      prefs.Open();
      // A connect preference counts only when its matching detect preference is on too.
      connectSignIn = (prefs.GetSignInDetect() && prefs.GetSignInConnect());
      connectAcceptTerms = (prefs.GetAcceptTermsDetect() && prefs.GetAcceptTermsConnect());
    }
    catch (WfException e)
    {
    }
    finally
    {
      if (prefs != null)
        prefs.Close();
    }
    DoMarkSpotsAsNotTried(onlyLevelOne,connectSignIn,connectAcceptTerms);
  }

  /**
   * Spots that are not captive, or whose captive state was not measured locally, are always reset;
   * with onlyLevelOne every other spot keeps its tried flag.
   */
  private void DoMarkSpotsAsNotTried(boolean onlyLevelOne,boolean connectSignIn,
      boolean connectAcceptTerms)
  {
    // Open-captive spots are always retried; other locally measured captive spots are retried
    // only if the matching connect preference is on
    AccessPoint ap;
    int size = mApList.size();
    for (int i = 0; i < size; i++)
    {
      ap = mApList.get(i);
      if (onlyLevelOne && !ap.IsLevelOneSpot())
        continue;
      boolean secondAttemptAllowed = true;
      if (ap.IsCaptive() && ap.IsAccessMeasuredLocally())
      {
        if (ap.IsOpenCaptive())
          secondAttemptAllowed = true;
        else if (ap.IsLoginTypeAcceptTerms())
          secondAttemptAllowed = connectAcceptTerms;
        else
          secondAttemptAllowed = connectSignIn;
      }
      if (secondAttemptAllowed)
        ap.SetAlreadyTried(false);
    }
  }

  /**
   * Every missing part throws, and the caller logs the error and moves on; unknown BSSIDs are
   * never created from topology data.
   */
  private boolean HandleApRes(ApRes res) throws WfException
  {
    if (res == null)
      throw new WfException("ApRes is null");
    ScanResInfo scanRes = res.getScanRes();
    if (scanRes == null)
      throw new WfException("scanRes is null");
    Bssid bssid = WeFiHesConv.HessianToBssid(scanRes.getBssid());
    if (bssid == null)
      throw new WfException("bssid is null");
    AccessPoint ap = mAccessPoints.get(bssid);
    if (ap == null)
      throw new WfException("Could not find AP with bssid "+bssid.toString());
    boolean isChange = ap.HandleTopology(res);
    UpdateCache(ap);
    return isChange;
  }

  private void UpdateCache(AccessPoint ap)
  {
    if (ap != null)
    {
      AccessPointItf cachedAp = ap;
      mLocalCache.AddOrReplace(cachedAp);
    }
  }

  /**
   * An existing entry is reused only if BSSID, SSID, encryption and beacon type all match;
   * otherwise the beacon is merged as a one-beacon scan, which for a known BSSID updates the same
   * entry's shared data.
   */
  private AccessPoint GetOrCreateAccessPoint(BeaconItf beacon)
  {
    Bssid bssid = beacon.GetBssid();
    AccessPoint ap = mAccessPoints.get(bssid);
    if (ap != null)
    {
      BeaconItf apAsBeacon = ap;
      if (!BeaconsBelongToSameAccessPoint(beacon,apAsBeacon))
        ap = null;
    }
    if (ap == null)
      ap = CreateSpotWhichWasNotInScan(beacon);
    return ap;
  }

  /**
   * Compares BSSID, SSID, encryption mode and beacon type in that order; the first mismatch gives
   * false.
   */
  private static boolean BeaconsBelongToSameAccessPoint(BeaconItf b1, BeaconItf b2)
  {
    Bssid bssid1 = b1.GetBssid();
    Bssid bssid2 = b2.GetBssid();
    boolean result;
    if (!bssid1.equals(bssid2))
      result = false;
    else
    {
      Ssid ssid1 = b1.GetSsid();
      Ssid ssid2 = b2.GetSsid();
      if (!ssid1.equals(ssid2))
        result = false;
      else
      {
        TEncMode encMode1 = b1.GetEncMode();
        TEncMode encMode2 = b2.GetEncMode();
        if (encMode1 != encMode2)
          result = false;
        else
        {
          TBeaconType type1 = b1.GetType();
          TBeaconType type2 = b2.GetType();
          result = (type1 == type2);
        }
      }
    }
    return result;
  }

  /**
   * Uses the connected-spot merge reason, which skips PreMerge and the aging phase of PostMerge
   * but still recomputes shadowing and the connected state.
   */
  private AccessPoint CreateSpotWhichWasNotInScan(BeaconItf beacon)
  {
    ArrayList<BeaconItf> beaconList = new ArrayList<BeaconItf>(1);
    beaconList.add(beacon);
    MergeScanResults(beaconList,TMergeReason.MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN);
    Bssid bssid = beacon.GetBssid();
    return mAccessPoints.get(bssid);
  }

  /**
   * The timestamp comes first because RSSI values are stamped with it; DoSetConnected at the end
   * applies the connected flag to new entries, recomputes shadowing, forces a sort and may raise
   * the disconnect flag.
   */
  private void MergeScanResults(ArrayList<BeaconItf> scanList, TMergeReason mergeReason)
  {
    UpdateLastScanTime();
    if (mergeReason == TMergeReason.MGR_NORMAL_SCAN)
      PreMerge();
    IncorporateScanResults(scanList,mergeReason);
    PostMerge(mergeReason);
    mNeedsSorting = true;
    DoSetConnected(mConnectedBssid);
  }

  private void UpdateLastScanTime()
  {
    mLastScanTimestamp = mTimeFactory.LocalTime();
  }

  /**
   * RSSI is the only per-BSSID value a beacon supplies here; identity goes to the shared data.
   */
  private void SetApSpecificData(BeaconItf beaconItf, AccessPoint ap)
  {
    ap.SetRssi(beaconItf.GetRssi(),mLastScanTimestamp);
  }

  /**
   * A normal scan resets the global cell quality to 0, each beacon may then raise it from its
   * spot's historic cell score, and a default from the live signal is used when no scanned spot
   * had one; a connected-spot merge skips the reset, so its beacon only replaces a weaker source.
   */
  private void IncorporateScanResults(ArrayList<BeaconItf> scanList, TMergeReason mergeReason)
  {
    boolean cellularAvailable = IsCellAvailable();
    if (mergeReason == TMergeReason.MGR_NORMAL_SCAN)
      ResetGlobalCellQuality();
    BeaconItf beacon;
    int size = scanList.size();
    for (int i = 0; i < size; i++)
    {
      beacon = scanList.get(i);
      IncorporateOneBeacon(beacon,cellularAvailable);
    }
    if (cellularAvailable && mStrongestApWithHistoricCellQuality == null)
      SetGlobalCellQualityToDefault();
  }

  private void IncorporateOneBeacon(BeaconItf beacon, boolean cellularAvailable)
  {
    Bssid bssid = beacon.GetBssid();
    AccessPoint ap = mAccessPoints.get(bssid);
    if (ap == null)
    {
      if (WfLog.mLevel >= 4)
        WfLog.Debug(mModule,BeaconLog(beacon,"New spot: "));
      ap = NewAccessPoint(beacon);
    }
    else
    {
      if (WfLog.mLevel >= 4)
        WfLog.Debug(mModule,BeaconLog(beacon,"Merging:  "));
      MergeOneBeacon(beacon,ap);
    }
    // Undoes the unseen mark that PreMerge set on every entry.
    ap.SetSeenOnLastScan(true);
    if (cellularAvailable)
      UpdateGlobalCellQuality(ap);
  }

  private void ResetGlobalCellQuality()
  {
    mStrongestApWithHistoricCellQuality = null;
    mCellMgr.SetCellQuality(0);
  }

  private boolean IsCellAvailable()
  {
    WfCellItf cellData = mCellMgr.GetCellData();
    return (cellData != null);
  }

  /**
   * Among scanned spots that have a historic cell score, the strongest by the sorter's RSSI
   * ordering sets the global cell quality to that score.
   */
  private void UpdateGlobalCellQuality(AccessPoint ap)
  {
    AccessPointQuality q = ap.GetAccessPointQuality();
    if (q.HasHistoricCellScore())
    {
      if (CurrentApIsStronger(mStrongestApWithHistoricCellQuality,ap))
      {
        mCellMgr.SetCellQuality(q.GetCellScore());
        mStrongestApWithHistoricCellQuality = ap;
      }
    }
  }

  /**
   * Called only when cell data exists. The result is the default historic score plus the live
   * part: with a signal factor of 0.5 and an RSSI weight of 40, 20 is added.
   */
  private void SetGlobalCellQualityToDefault()
  {
    WfCellItf cellData = mCellMgr.GetCellData();
    float normalizedRssi = WfQualityUtils.CellRssiFactor(cellData.GetSignalAsInt());
    int realTimeCellScore = (int) (AccessPointQuality.mCellRssiScore * normalizedRssi);
    mCellMgr.SetCellQuality (AccessPointQuality.mDefaultHc + realTimeCellScore);  
  }

  /**
   * RSSI is always recorded, but age and quality are refreshed only when the RSSI counts as fresh,
   * so a spot stuck at one repeated value keeps aging; the shared data is replaced when identity
   * or the profile flag differ.
   */
  private void MergeOneBeacon(BeaconItf beacon, AccessPoint ap)
  {
    SetApSpecificData(beacon,ap);
    if (IsFreshRssi(ap))
    {
      ap.ResetAge();
      RefreshQuality(ap);
    }
    if (IsSharedDataModified(beacon,ap))
    {
      if (WfLog.mLevel >= 4)
        WfLog.Debug(mModule,"Shared data for AP is modified");
      boolean sharedDataCreatedNow = SetSharedData(ap,beacon);
      if (sharedDataCreatedNow)
        CreateSharedOpaque(beacon,ap);
    }
  }

  /**
   * With a repeat limit of 3 and a time limit of 10000 ms, a spot repeated 5 times whose RSSI last
   * changed 8000 ms before the scan is fresh through the time test, and 12000 ms is stale; with
   * both limits at 0 every RSSI is fresh.
   */
  private boolean IsFreshRssi(AccessPoint ap)
  {
    boolean numRepeatsIsRelevant = (mMaxSameRssiRepeats > 0);
    boolean timeIsRelevant = (mMaxSameRssiMilli > 0);
    boolean result;
    if (!numRepeatsIsRelevant && !timeIsRelevant)
      result = true;
    else if (numRepeatsIsRelevant && ap.GetSameRssiRepeats() <= mMaxSameRssiRepeats)
      result = true;
    else if (timeIsRelevant)
    {
      long sameRssiMilli = mLastScanTimestamp - ap.GetLastRssiChangeTime();
      if (sameRssiMilli <= mMaxSameRssiMilli)
        result = true;
      else
        result = false;
    }
    else
      result = false;
    return result;
  }

  /**
   * Real-time quality uses the current RSSI and the current cell data, which may be null.
   */
  private void RefreshQuality(AccessPoint ap)
  {
    AccessPointQuality q = ap.GetAccessPointQuality();
    q.SetRealTimeValues(ap.GetRssiAsInt(),mCellMgr.GetCellData());
  }

  private static String BeaconLog(BeaconItf beacon, String msg)
  {
    return msg+" "+BeaconString(beacon);
  }

  private static String BeaconString(BeaconItf beacon)
  {
    String s;
    if (beacon == null)
      s = "<null>";
    else
    {
      StringBuilder sb = new StringBuilder("");
      Bssid bssid = beacon.GetBssid();
      Ssid ssid = beacon.GetSsid();
      sb.append("bssid="+bssid.toString());
      sb.append(",ssid="+ssid.toString());
      s = sb.toString();
    }
    return s;
  }

  /**
   * Forcing only sets the dirty flag; DoSortSpots then sorts whenever the flag is set.
   */
  private void SortSpots(TSortPolicy policy)
  {
    if (policy == TSortPolicy.TSP_FORCE_SORTING)
      mNeedsSorting = true;
    DoSortSpots();
  }

  private void DoSortSpots()
  {
    if (mNeedsSorting)
    {
      mApList = mSorter.Order();
      mNeedsSorting = false;
    }
  }

  private void SetShadowing()
  {
    mShadower.SetShadowing(mAccessPoints);
  }

  /**
   * Order matters: RSSI is set before the cache restore, which refreshes quality from it, and the
   * entry is inserted last, so FindSharedData in this call never finds the entry itself.
   */
  private AccessPoint NewAccessPoint(BeaconItf beacon)
  {
    Bssid bssid = beacon.GetBssid();
    AccessPoint ap = AccessPoint.Create(bssid);
    SetApSpecificData(beacon,ap);
    boolean sharedDataCreatedNow = SetSharedData(ap,beacon);
    RestoreUserPreference(ap);
    SetWhiteList(ap);
    SetPremium(ap);
    RestoreDetailsFromCache(ap);
    CreateOpaques(beacon,ap,sharedDataCreatedNow);
    InsertApIntoHash(ap);
    return ap;
  }

  private void InsertApIntoHash(AccessPoint ap)
  {
    Bssid bssid = ap.GetBssid();
    mAccessPoints.put(bssid,ap);
  }

  /**
   * The community cache is read first and the local cache second; details found in the community
   * cache are then written into the local cache, and quality is refreshed at the end.
   */
  private void RestoreDetailsFromCache(AccessPoint ap)
  {
    boolean foundInCommCache = RestoreFromCommunityCache(ap);
    RestoreFromLocalCache(ap);
    if (foundInCommCache)
    {
      AccessPointItf apItf = ap;
      mLocalCache.AddOrReplace(apItf);
    }
    RefreshQuality(ap);
  }

  private boolean RestoreFromCommunityCache(AccessPoint ap)
  {
    boolean found = false;
    MutableAccessPointItf target = ap;
    if (mCommunityCache != null)
    {
      found = mCommunityCache.RestoreDetails(target);
      if (found)
      {
        if (WfLog.mLevel >= 4)
          WfLog.Debug(mModule,ApMsg(ap,"Found comm cache info"));
      }
    }
    return found;
  }

  private boolean RestoreFromLocalCache(AccessPoint ap)
  {
    MutableAccessPointItf target = ap;
    boolean found = mLocalCache.RestoreDetails(target);
    if (found)
    {
      ap.AddCacheType(TCacheType.CTP_LOCAL);
      if (WfLog.mLevel >= 4)
        WfLog.Debug(mModule,ApMsg(ap,"Found local cache info"));
    }
    return found;
  }

  private void CreateOpaques(BeaconItf beacon, AccessPoint ap, boolean needSharedOpaque)
  {
    if (needSharedOpaque)
      CreateSharedOpaque(beacon,ap);
    CreateBssidSpecificOpaque(beacon,ap);
  }

  /**
   * The observer builds a per-BSSID platform object from the beacon's platform data.
   */
  private void CreateBssidSpecificOpaque(BeaconItf beacon, AccessPoint ap)
  {
    if (mObserver != null)
    {
      Bssid bssid = ap.GetBssid();
      WfUnknownItf platformSpecificData = beacon.GetPlatformSpecificData();
      WfUnknownItf opaque = mObserver.ApMgr_CreateBssidSpecificOpaque(bssid,platformSpecificData);
      ap.SetBssidSpecificOpaque(opaque);
    }
  }

  /**
   * The opaque is stored on the shared object, so every entry that shares it sees the same value.
   */
  private void CreateSharedOpaque(BeaconItf beacon, AccessPoint ap)
  {
    if (mObserver != null)
    {
      AccessPointShared shared = ap.GetSharedData();
      WfUnknownItf platformSpecificData = beacon.GetPlatformSpecificData();
      shared.mPlatformSpecificOpaque = mObserver.ApMgr_CreateSharedOpaque(shared.mType,shared.mSsid,
          shared.mEncMode,platformSpecificData);
    }
  }

  /**
   * Only a stored preference other than NONE is applied.
   */
  private void RestoreUserPreference(AccessPoint ap)
  {
    Bssid bssid = ap.GetBssid();
    TUserPreference pref = mPreferencer.GetUserPreference(bssid);
    if (pref != TUserPreference.UPRF_NONE)
      ap.SetUserPreference(pref);
  }

  /**
   * Sets the flag only on a match; this method never clears it.
   */
  private void SetWhiteList(AccessPoint ap)
  {
    Ssid ssid = ap.GetSsid();
    boolean foundInWhiteList = mWhiteListMgr.IsIncluded(ssid);
    if (foundInWhiteList)
      ap.SetInWhiteList(true);
  }

  private void SetPremium(AccessPoint ap)
  {
    Ssid ssid = ap.GetSsid();
    WfPremiumProviderItf provider = mPremiumResolver.GetProvider(ssid);
    if (provider != null)
      ap.SetPremium(true);
  }

  /**
   * Reuses the shared object of any entry with the same SSID, type and encryption, visible or not,
   * and creates one otherwise; the return value tells the caller whether a shared opaque is still
   * needed.
   */
  private boolean SetSharedData(AccessPoint ap, BeaconItf beacon)
  {
    boolean createdNow = false;
    // detect if shared info already exist
    TBeaconType type = beacon.GetType();
    Ssid ssid = beacon.GetSsid();
    TEncMode encMode = beacon.GetEncMode();
    AccessPointShared sharedData = FindSharedData(ssid,type,encMode);
    if (sharedData == null)
    {
      sharedData = CreateSharedData(beacon);
      createdNow = true;
    }
    ap.SetSharedData(sharedData);
    DoSetHasProfile(ap,beacon.HasProfile());
    return createdNow;
  }

  /**
   * When a home spot loses its profile, its user preference is reset to NONE, and that reset is
   * stored through the preferencer.
   */
  private boolean DoSetHasProfile(AccessPoint ap, boolean hasProfile)
  {
    boolean isChange = false;
    if (ap.HasProfile() != hasProfile)
    {
      ap.SetHasProfile(hasProfile);
      if (ap.IsHomeSpot() && !hasProfile)
        DoSetUserPreference(ap,TUserPreference.UPRF_NONE); // reset preference if necessary
      isChange = true;
    }
    return isChange;
  }

  /**
   * Always writes the value; only a real change marks the list dirty and is stored through the
   * preferencer.
   */
  private boolean DoSetUserPreference(AccessPoint ap, TUserPreference value)
  {
    TUserPreference prev = ap.GetUserPreference();
    boolean result = (prev != value);
    ap.SetUserPreference(value);
    mNeedsSorting |= result;
    if (result)
    {
      Bssid bssid = ap.GetBssid();
      mPreferencer.SetUserPreference(bssid,value);
    }
    return result;
  }

  private AccessPointShared CreateSharedData(BeaconItf beacon)
  {
    AccessPointShared shared = AccessPointShared.Create();
    shared.mSsid = beacon.GetSsid();
    shared.mEncMode = beacon.GetEncMode();
    shared.mType = beacon.GetType();
    return shared;
  }

  /**
   * True when SSID, beacon type or encryption differ from the shared data, or the profile flag
   * changed; for example, the same SSID now reported with another encryption mode.
   */
  private boolean IsSharedDataModified(BeaconItf beacon, AccessPoint ap)
  {
    Ssid ssid = beacon.GetSsid();
    TBeaconType beaconType = beacon.GetType();
    TEncMode encMode = beacon.GetEncMode();
    boolean hasProfile = beacon.HasProfile();
    AccessPointShared shared = ap.GetSharedData();
    Ssid sharedSsid = shared.mSsid;
    return !sharedSsid.equals(ssid) || shared.mType != beaconType || shared.mEncMode != encMode
        || ap.HasProfile() != hasProfile;
  }

  private AccessPointShared FindSharedData(Ssid ssid, TBeaconType type, TEncMode encMode)
  {
    AccessPoint ap = FindByShared(ssid,type,encMode,false);
    return (ap != null) ? ap.GetSharedData() : null;
  }

  /**
   * A null SSID finds nothing; otherwise a linear pass in hash order, so each lookup costs one
   * walk over the whole table.
   */
  private AccessPoint FindByShared(Ssid ssid, TBeaconType type, TEncMode encMode, boolean onlyVisible)
  {
    if (ssid != null)
    {
      WfHashMapIterator<Bssid,AccessPoint> iter = GetApIterator();
      while (iter.hasNext())
      {
        Map.Entry<Bssid,AccessPoint> entry = iter.next();
        AccessPoint ap = entry.getValue();
        AccessPointShared shared = ap.GetSharedData();
        Ssid sharedSsid = shared.mSsid;
        if (sharedSsid.equals(ssid) && shared.mType == type && shared.mEncMode == encMode)
        {
          if (!onlyVisible || ap.IsVisible())
            return ap;
        }
      }
    }
    return null;
  }

  /**
   * Each entry ages one step, is marked unseen and loses its real-time quality; beacons in this
   * scan undo that in MergeOneBeacon. After a community cache change, historic quality is cleared
   * and reloaded from the caches once for all entries.
   */
  private void PreMerge()
  {
    WfHashMapIterator<Bssid,AccessPoint> iter = GetApIterator();
    while (iter.hasNext())
    {
      Map.Entry<Bssid,AccessPoint> entry = iter.next();
      AccessPoint ap = entry.getValue();
      ap.IncreaseAge();
      ap.SetSeenOnLastScan(false);
      ap.ResetRealTimeQuality();
      if (mCommCacheUpdate)
      {
        ap.ResetHistoricQuality();
        RestoreDetailsFromCache(ap);
      }
    }
    mCommCacheUpdate = false;
  }

  private void PostMerge(TMergeReason mergeReason)
  {
    SetShadowing();
    if (mergeReason != TMergeReason.MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN) // aging and cellular comparison are done
                                                                         // only for a normal scan
    {
      // These flags are rebuilt from scratch for each normal scan by the loop below.
      mWiFiConsistentlyBetterThanCell = false;
      boolean cellAvailable = IsCellAvailable();
      WfHashMapIterator<Bssid,AccessPoint> iter = GetApIterator();
      mHomeSpotVisible = false;
      while (iter.hasNext())
        PostMergeAccessPoint(iter,cellAvailable);
    }
  }

  /**
   * Advances the iterator itself; removal goes through the same iterator that walks the map.
   */
  private void PostMergeAccessPoint(WfHashMapIterator<Bssid,AccessPoint> iter, boolean cellAvailable)
  {
    Map.Entry<Bssid,AccessPoint> entry = iter.next();
    AccessPoint ap = entry.getValue();
    if (ap.ShouldRemoveFromMemory())
    {
      if (WfLog.mLevel >= 4)
        WfLog.Debug(mModule,"Aged spot is removed."+GetApString(ap));
      iter.remove();
    }
    else
    {
      if (cellAvailable)
        mWiFiConsistentlyBetterThanCell |= ApConsistentlyBetterThanCellular(ap);
      else
        ap.ResetBetterThanCellCounter();
      if (ap.IsHomeSpot() && !ap.IsAged())
        mHomeSpotVisible = true;
    }
  }

  /**
   * do/while(false) gives early exits. An aged spot or one currently worse than cellular resets
   * its counter; shadowed, failed and non-level-one spots return false and keep it. After three
   * consecutive fresh scans the count reaches the limit and true is returned if Wi-Fi is allowed.
   */
  private boolean ApConsistentlyBetterThanCellular(AccessPoint ap)
  {
    boolean result;
    do
    {
      if (ap.IsShadowed())
      {
        result = false;
        break;
      }
      if (ap.GetAge() > 0) // do not notify on the basis of historical measurement (which is stale by definition)
      {
        result = false;
        ap.ResetBetterThanCellCounter();
        break;
      }
      if (CellularCurrentlyBetterThanAp(ap)) // modify result immediately after exiting coverage of spot
      {
        result = false;
        ap.ResetBetterThanCellCounter();
        break;
      }
      if (ap.AlreadyFailed())
      {
        result = false;
        break;
      }
      // note that already tried spots are taken into account
      mSorter.SetSpotPreferenceGroup(ap);
      if (!ap.IsLevelOneSpot()) // only level one spots count
      {
        result = false;
        break;
      }

      int betterThanCellCounter = ap.IncreaseBetterThanCellCounter();
      if (betterThanCellCounter < NUM_SCANS_FOR_CONSISTENCY)
      {
        result = false;
        break;
      }
      if (WfLog.mLevel >= 3)
        WfLog.Info(mModule,ApMsg(ap,"Consistently better than cellular"));
      if (!mSorter.GetConnectToWiFi())
      {
        if (WfLog.mLevel >= 3)
          WfLog.Info(mModule,"  but connecting to Wi-Fi is currently switched off");
        result = false;
        break;
      }
      result = true;
    }
    while (false);
    return result;
  }
  
  /**
   * Null when the community cache is disabled; the same holds for the provider getter below.
   */
  public CommunityCacheItf GetCommunityCache()
  {
    CommunityCacheItf cache = mCommunityCache;
    return cache;
  }
  
  public BehaviorCacheDataProviderItf GetBehaviorCacheDataProvider()
  {
    BehaviorCacheDataProviderItf provider = mCommunityCache;
    return provider;
  }

  /**
   * Strict comparison: equal qualities do not make cellular better.
   */
  private boolean CellularCurrentlyBetterThanAp(AccessPoint ap)
  {
    int cellQuality = mCellMgr.GetCellQuality();
    int wifiQuality = ap.GetWiFiQuality();
    return cellQuality > wifiQuality;
  }

  /**
   * Marks the list dirty so the observer's next read is resorted; with no observer nothing happens
   * and the flag is left as is.
   */
  private void NotifyChange()
  {
    if (mObserver != null)
    {
      mNeedsSorting = true;
      mObserver.ApMgr_OnChange();
    }
  }

  /**
   * One-shot: the flag is cleared before the observer is asked to disconnect.
   */
  private void HandleBadConnectedSpot()
  {
    if (mShouldDisconnectFromSpot)
    {
      mShouldDisconnectFromSpot = false;
      NotifyShouldDisconenctFromSpot();
    }
  }

  private void NotifyShouldDisconenctFromSpot()
  {
    if (mObserver != null)
      mObserver.ApMgr_ShouldDisconnectFromSpot();
  }

  /**
   * Skips the work when the connected BSSID is unchanged; merges call DoSetConnected directly to
   * reapply the current value.
   */
  private void SetConnected(Bssid bssid)
  {
    if (ConnectedSpotChanged(bssid))
    {
      DoSetConnected(bssid);
    }
  }

  /**
   * null to null and A to A are no change; A to null, null to B and A to B are changes.
   */
  private boolean ConnectedSpotChanged(Bssid bssid)
  {
    return bssid == null ? mConnectedBssid != null
        : (mConnectedBssid == null ? true : !mConnectedBssid.equals(bssid));
  }

  /**
   * Flags are set first, then shadowing, then a forced sort; this same call also recomputes the
   * disconnect flag.
   */
  private void DoSetConnected(Bssid bssid)
  {
    mConnectedBssid = bssid;
    SetConnectedForEachSpot();
    SetShadowing();
    SortSpots(TSortPolicy.TSP_FORCE_SORTING);
  }

  /**
   * The flag is cleared first so only the current connected spot decides it.
   */
  private void SetConnectedForEachSpot()
  {
    mShouldDisconnectFromSpot = false;
    WfHashMapIterator<Bssid,AccessPoint> iter = GetApIterator();
    while (iter.hasNext())
    {
      Map.Entry<Bssid,AccessPoint> entry = iter.next();
      AccessPoint ap = entry.getValue();
      boolean connected = false;
      if (mConnectedBssid != null)
      {
        Bssid apBssid = ap.GetBssid();
        connected = apBssid.equals(mConnectedBssid);
      }
      ap.SetIsConnected(connected);
      if (connected && ShouldDisconnect(ap))
      {
        if (mObserver != null) // disconnect made only if observer registered
        {
          mShouldDisconnectFromSpot = true;
        }
      }
    }
  }

  /**
   * A blacklisted spot is always left and a home spot never is; any other spot is left when a home
   * spot was visible in the last normal scan.
   */
  private boolean ShouldDisconnect(AccessPoint ap)
  {
    boolean isBlocked = (ap.GetUserPreference() == TUserPreference.UPRF_BLACKLIST);
    return isBlocked ? true
        : (ap.IsHomeSpot() ? false : mHomeSpotVisible);
  }

  /**
   * Resolver errors are logged and treated as a missing provider.
   */
  private boolean ProviderExists(String providerName)
  {
    boolean res = false;
    try
    {
      WfPremiumResolverItf resolver = mConfigWrapper.GetPremiumResolver();
      WfPremiumProviderItf provider = resolver.GetProviderByName(providerName);
      if (provider != null)
        res = true;
      else
        res = false;
    }
    catch (WfException e)
    {
      if (WfLog.mLevel >= 1)
        WfLog.Err(mModule,"Failed to check providers: "+e.toString());
    }
    return res;
  }

  /**
   * Resolver errors are logged; spots updated before the error keep their new flags.
   */
  private boolean UpdatePremiumCredsForAllSpots()
  {
    boolean isChange = false;
    try
    {
      WfPremiumResolverItf resolver = mConfigWrapper.GetPremiumResolver();
      WfHashMapIterator<Bssid,AccessPoint> iter = GetApIterator();
      while (iter.hasNext())
      {
        Map.Entry<Bssid,AccessPoint> entry = iter.next();
        AccessPoint ap = entry.getValue();
        Ssid ssid = ap.GetSsid();
        WfPremiumProviderItf provider = resolver.GetProvider(ssid);
        if (provider != null)
        {
          String providerName = provider.Name();
          isChange |= ap.SetPremiumCredsKnown(mProvidersWithCreds.indexOf(providerName)>= 0);
        }
      }
    }
    catch (WfException e)
    {
      if (WfLog.mLevel >= 1)
        WfLog.Err(mModule,"Failed to update creds for spots: "+e.toString());
    }
    return isChange;
  }
  
  /****************** implement CommunityCacheObserverItf *********************************************************************/
  @Override
  public void CommCache_OnDownloadStart()
  {
    
  }

  @Override
  public void CommCache_OnDowloadComplete(String url, String fullPath, TWfHttpResult result)
  {
  }

  @Override
  public void CommCache_OnAllDownloadsComplete()
  {
  }

  @Override
  public void CommCache_OnChange()
  {
    // request a scan, so the community cache is merged;
    // cache details are reloaded at start of next scan
    synchronized (this)
    {
      // Only the flag is set under the lock; the scan request is made after it is released.
      mCommCacheUpdate = true;
    }
    if (mScanner != null)
      mScanner.Scan();
  }

  /*********************** private utilities *******************************************************************************/
  private boolean CurrentApIsStronger(AccessPoint prevApWhichMayBeNull, AccessPoint currentAp)
  {
    boolean result;
    if (prevApWhichMayBeNull == null)
      result = true;
    else
    {
      int comp = mSorter.RssiOrdering(prevApWhichMayBeNull,currentAp);
      result = comp > 0;
    }
    return result;
  }

  /************************** implement ApMgrInternalItf **********************************************************************/
  @Override
  public float GetQualityDeNormalizationFactor()
  {
    // Scales a value on the 127 scale back to the original maximum; if that maximum were 254, the
    // factor would be 2.0.
    return AccessPointQuality.mOrigMaxQ / 127.0F;
  }

  /********************************** implement ConnPickerItf *********************************************************************/
  @Override
  public boolean IsWiFiBetterThanCell()
  {
    return mWiFiConsistentlyBetterThanCell;
  }

  /**
   * Cellular counts when it is allowed, available and not connected; otherwise any level-one spot
   * that is not connected, aged, shadowed or failed counts, tried or not. Reads the map, so no
   * sort is needed.
   */
  @Override
  public boolean HasMoreConnectionOptions()
  {
    synchronized (this)
    {
      boolean result;
      if (mSorter.GetConnectToCellular() && !mCellMgr.IsCellConnected() && mCellMgr.IsCellAvailable())
        result = true;
      else
      {
        do
        {
          if (!mSorter.GetConnectToWiFi())
          {
            result = false;
            break;
          }
          WfHashMapIterator<Bssid,AccessPoint> iter = GetApIterator();
          while (iter.hasNext())
          {
            Map.Entry<Bssid,AccessPoint> entry = iter.next();
            AccessPoint ap = entry.getValue();
            if (ap.IsConnected() || ap.IsAged() || ap.IsShadowed() || !ap.IsLevelOneSpot()
                || ap.AlreadyFailed())
              continue;
            return true;
          }
          result = false;
        }
        while (false);
      }
      return result;
    }
  }
  
  /**
   * Packs the BSSID, converted to its wire form, and the spot's CNR.
   */
  private static CnrScan ApToCnrScan(AccessPoint ap)
  {
    Bssid bssid = ap.GetBssid();
    long cnr = ap.GetCnr();
    CnrScan cnrScan = new CnrScan();
    cnrScan.setBssid(WeFiHesConv.HessianValue(bssid));
    cnrScan.setCnr(cnr);
    return cnrScan;
  }

  /**
   * *************************** private utilities ***************************
   */
  private WfHashMapIterator<Bssid,AccessPoint> GetApIterator()
  {
    // Each call makes a new iterator over the live map, not over a snapshot.
    WfHashMapIterator<Bssid,AccessPoint> iter = new WfHashMapIterator<Bssid,AccessPoint>(mAccessPoints);
    return iter;
  }

  /**
   * ************************ inner classes ***********************************
   */
  private enum TAgedFlag
  {
    INCLUDE_AGED, EXCLUDE_AGED
  }

  private enum TShadowedFlag
  {
    INCLUDE_SHADOWED, EXCLUDE_SHADOWED
  }

  private enum TAdHocFlag
  {
    INCLUDE_ADHOC, EXCLUDE_ADHOC
  }

  /**
   * The connected-spot reason skips PreMerge and the aging and cellular-comparison part of
   * PostMerge.
   */
  private enum TMergeReason
  {
    MGR_NORMAL_SCAN, MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN
  }

  /**
   * TSP_ONLY_IF_NEEDED sorts only when mNeedsSorting is already set.
   */
  private enum TSortPolicy
  {
    TSP_FORCE_SORTING, TSP_ONLY_IF_NEEDED
  }
}
