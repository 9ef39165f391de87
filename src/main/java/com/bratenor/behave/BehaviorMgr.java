/*
 * Collects Wi-Fi and cellular connection measurements and discrete events from a stream of
 * notifications, and keeps them in a bounded persistent store until a behavior report is pulled
 * and acknowledged. Notify takes the object lock and dispatches each notification by its code to a
 * private Handle overload. Each handler updates the in-progress Measurement and CellMeasurement,
 * the traffic sessions and the mWeFiState state machine, and writes finished items through
 * StoreEvent, StoreWiFiMeasurement or StoreCellMeasurement. Values that must outlive a restart,
 * such as synced clocks, the last shutdown time and unreported cell traffic, live in BehaveParams.
 * BehaviorReport fills a request from storage and sets mSendingReport; until BehaviorReportDone
 * arrives, new items go to PendingItems and are moved into storage afterwards.
 */
package com.bratenor.behave;

import com.bratenor.behave.notif.AbortCurrentMeasurement;
import com.bratenor.behave.notif.ApStart;
import com.bratenor.behave.notif.Bandwidth;
import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.behave.notif.BehaviorReportDone;
import com.bratenor.behave.notif.CellFound;
import com.bratenor.behave.notif.CellNetworkConnected;
import com.bratenor.behave.notif.CellNetworkDisconnected;
import com.bratenor.behave.notif.CellOff;
import com.bratenor.behave.notif.CellStart;
import com.bratenor.behave.notif.CnrChange;
import com.bratenor.behave.notif.CnrEvent;
import com.bratenor.behave.notif.CnuChange;
import com.bratenor.behave.notif.ConnectedDevices;
import com.bratenor.behave.notif.ConnectedPeersNotif;
import com.bratenor.behave.notif.Latency;
import com.bratenor.behave.notif.SimpleEvent;
import com.bratenor.behave.notif.SyncTime;
import com.bratenor.behave.notif.TCode;
import com.bratenor.behave.notif.TConnectingResult;
import com.bratenor.behave.notif.TWeFiConnMode;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.behave.notif.TrafficCell;
import com.bratenor.behave.notif.TrafficWiFi;
import com.bratenor.behave.notif.WeFiConnectingResult;
import com.bratenor.behave.notif.WeFiPremiumLoginFailure;
import com.bratenor.behave.notif.WeFiPremiumLoginSuccess;
import com.bratenor.behave.notif.WeFiShutdown;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.behave.notif.WeFiStartsConnecting;
import com.bratenor.behave.notif.WeFiVersionUpdate;
import com.bratenor.behave.notif.WiFiNetworkConnected;
import com.bratenor.behave.notif.WiFiNetworkDisconnected;
import com.bratenor.behave.notif.WiFiOff;
import com.bratenor.behave.notif.WiFiOn;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TSessType;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import wefi.cl.CellData;
import wefi.cl.ReqBehaviorV10;

/**
 * Main public interface for behaviour manager.
 * Manages reports to be uploaded to the Wi-Fi cloud
 */
class BehaviorMgr implements BehaviorMgrItf
{
	/** Module name */
    private final static String module = "BehaviorMgr" ;
	
	/** Default maximum number of items in the behaviour reoprt */
	private final static int KDefaultMaxItems = 1000 ;
	
	/** File name to store params in */
	private final static String paramsFile = "behave_params.bin";
	/** File name to store items in */
    private final static String storageFile = "behave_storage.bin";
    
    /** If difference between new and old time are greater than this, ignore current measurement */
    private final static long bigTimeChangeMs = 10 * 60 * 1000;
    

	/////////////////////////////////////////////////////////////////////////////////
	//  Public 
	
	/** This is the way to create an instance of this class 
	 * @param dir   directory to keep storage files
	 * @return new instance of BehaviorMgr
	 * */
	public static BehaviorMgr Create(String dir)
	{
		// Returns null rather than throwing when construction fails; DoCreate and Construct decide
		// this from the storage and parameter error codes.
		return DoCreate(dir);
	}

	/** @see com.bratenor.behave.BehaviorMgrItf#Notify(com.bratenor.behave.notif.BaseNotif) */
    public void Notify(BaseNotif notification)
    {
        // Every notification is handled under the instance lock, so handlers never interleave with
        // each other or with HasReport, BehaviorReport or SetMaxItems. The handlers' return codes
        // are discarded here.
        synchronized (this)
        {
	        // Dispatch relies on Code() matching the concrete class: each case casts to one
	        // notification type, so a notification that reports the wrong code throws
	        // ClassCastException.
	        switch (notification.Code())
	        {
	            case EAbortCurrentMeasurement:  Handle((AbortCurrentMeasurement) notification);  break;
	            case EApStart:                  Handle((ApStart)                 notification);  break;
	            case EBandwidth:                Handle((Bandwidth)               notification);  break;
	            case EBehaviorReportDone:       Handle((BehaviorReportDone)      notification);  break;
	            case ECellFound:                Handle((CellFound)               notification);  break;
	            case ECellNetworkConnected:     Handle((CellNetworkConnected)    notification);  break;
	            case ECellNetworkDisconnected:  Handle((CellNetworkDisconnected) notification);  break;
	            case ECellOff:                  Handle((CellOff)                 notification);  break;
	            case ECellStart:                Handle((CellStart)               notification);  break;
	            case ECnrChange:                Handle((CnrChange)               notification);  break;
	            case ECnuChange:                Handle((CnuChange)               notification);  break;
	            case EConnectedDevices:         Handle((ConnectedDevices)        notification);  break;
	            case EConnectedPeers:           Handle((ConnectedPeersNotif)     notification);  break;
	            case ELatency:                  Handle((Latency)                 notification);  break;
	            case EPremiumLoginFailure:      Handle((WeFiPremiumLoginFailure) notification);  break;
	            case EPremiumLoginSuccess:      Handle((WeFiPremiumLoginSuccess) notification);  break;
	            case ESyncTime:                 Handle((SyncTime)                notification);  break;
	            case ETrafficCell:              Handle((TrafficCell)             notification);  break;
	            case ETrafficWiFi:              Handle((TrafficWiFi)             notification);  break;
	            case EWeFiConnectingResult:     Handle((WeFiConnectingResult)    notification);  break;
	            case EWeFiShutdown:             Handle((WeFiShutdown)            notification);  break;
	            case EWeFiStart:                Handle((WeFiStart)               notification);  break;
	            case EWeFiStartsConnecting:     Handle((WeFiStartsConnecting)    notification);  break;
	            case EWeFiVersionUpdate:        Handle((WeFiVersionUpdate)       notification);  break;
	            case EWiFiNetworkConnected:     Handle((WiFiNetworkConnected)    notification);  break;
	            case EWiFiNetworkDisconnected:  Handle((WiFiNetworkDisconnected) notification);  break;
	            case EWiFiOff:                  Handle((WiFiOff)                 notification);  break;
	            case EWiFiOn:                   Handle((WiFiOn)                  notification);  break;
                case ESimpleEvent:              Handle((SimpleEvent)             notification);  break;
                case ECnrEvent:                 Handle((CnrEvent)                notification);  break;
	            default:
	                // Codes with no case here are only logged at warning level and otherwise
	                // ignored.
	                if (WfLog.mLevel >= 2)
	                {
	                    WfLog.Warn(module, "Unhandled behavior notification: " + notification.Code());
	                }
	        }
        }
    }

	/** @see com.bratenor.behave.BehaviorMgrItf#HasReport() */
    public boolean HasReport()
    {
        synchronized (this)
        {
            // Only committed storage counts; items held in mPendingItems during a send do not make
            // HasReport true.
            return mStorage.NumItems() > 0 ;
        }
    }
    
	/** @see com.bratenor.behave.BehaviorMgrItf#BehaviorReport(wefi.cl.ReqBehaviorV10, long) */
    public int BehaviorReport(ReqBehaviorV10 behaviorReport, long localTimeMsSince1970)
    {
        // Both lists are cleared before anything else, so a caller that gets an error code back
        // still sees no stale measurements or events in the request.
        behaviorReport.setMeasureList(null);
        behaviorReport.setEventList(null);
        int err;
        synchronized (this)
        {
            // HasReport takes the same lock again, which Java monitors allow because they are
            // reentrant.
            if (!HasReport())
            {
                if (WfLog.mLevel >= 2)
                {
                    WfLog.Warn(module, "Behavior report requested when no report is available");
                }
                // -1005 is returned without touching mSendingReport, so later items keep going
                // straight to storage.
                err = -1005 ;
            }
            else
            {
                // Set before GetData and left set even if GetData fails. From here until a
                // BehaviorReportDone notification, StoreEvent and both measurement stores divert
                // new items to mPendingItems.
                mSendingReport = true;

                // Passes the caller's local time and the persisted local-minus-server gap to
                // storage along with the request to fill.
                err = mStorage.GetData(behaviorReport, localTimeMsSince1970, mPersist.LocalMinusServer());
                if (err != 0)
                {
                    // Couldn't send the report. Erase report
                    try
                    {
                        // A purge failure is swallowed; the caller still gets GetData's error
                        // code.
                        mStorage.PurgeData();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
        return err;
    }
    
    /** @see com.bratenor.behave.BehaviorMgrItf#SetMaxItems(int) */
    public void SetMaxItems(int maxItems) throws WfException
    {
    	synchronized(this)
    	{
    		// The measurement stores treat slot mMaxItems - 1 as reserved for the limit-exceeded
    		// event, so at least two slots are needed to leave one for ordinary items.
    		if (maxItems < 2)
    		{
    			throw new WfException("BehaviorMgr: Cannot set max items to " + maxItems + ". Must be 2 or more");
    		}
    		else if (mStorage.NumItems() + 1 >= maxItems)
    		{
    			throw new WfException("BehaviorMgr: Cannot set max items to " + maxItems +
    					", because there are already " + mStorage.NumItems() +
    					" items in the report");
    		}
    		else
    		{
    			mMaxItems = maxItems;
    		}
    	}
    }

    /** @see com.bratenor.behave.BehaviorMgrItf#SetShutdownComputesDuration(boolean) */
    public void SetShutdownComputesDuration(boolean shouldShutdownComputeDuration)
    {
        // Read only by the WeFiShutdown handler, which passes it to HandleEndOfWiFiConnection to
        // decide whether the concluded Wi-Fi measurement gets a duration.
        mComputeDurationOnShutdown = shouldShutdownComputeDuration;
    }
    
    /** @see com.bratenor.behave.BehaviorMgrItf#SetCellDataSupplier(com.bratenor.types.WfCellDataSupplierItf) */
    public void SetCellDataSupplier(WfCellDataSupplierItf cellDataSupplier)
    {
        // May stay null; HandleInternetFound and SetCellData then skip cell data.
        mCellDataSupplier = cellDataSupplier;
    }
    
    /** @see com.bratenor.behave.BehaviorMgrItf#SetApProvider(com.bratenor.behave.BehaviorApProviderItf) */
    public void SetApProvider(BehaviorApProviderItf accessPointsProvider)
    {
        // May stay null; Wi-Fi candidate counts and the cell measurement's access point list are
        // then not filled.
        mAccessPointsProvider = accessPointsProvider;
    }

    /** @see com.bratenor.behave.BehaviorMgrItf#SetCacheDataProvider(com.bratenor.behave.BehaviorCacheDataProviderItf) */
    public void SetCacheDataProvider(BehaviorCacheDataProviderItf cacheDataProvider)
    {
        // When null, ProvisionId returns -1 for every concluded measurement.
        mCacheDataProvider = cacheDataProvider;
    }
    
    /** @see com.bratenor.behave.BehaviorMgrItf#TRecType2String(com.bratenor.types.hes.TRecType) */
    public String TRecType2String(TRecType recType)
	{
		String s;
		// Maps each record type to a fixed log label; any type without a case yields "unknown
		// value".
		switch(recType)
		{
		case RTP_WEFI_START:				s = "WeFi start"; break;
		case RTP_WEFI_SHUTDOWN:				s = "WeFi shutdown"; break;
		case RTP_FILE_LIMIT_EXCEEDED:		s = "event limit exceed"; break;
		case RTP_FILE_LIMIT_RECOVERED:		s = "event limit recover"; break;
		case RTP_VERSION_UPDATE:			s = "version update"; break;
		case RTP_WIFI_MEASUREMENT:			s = "Wi-Fi measurement"; break;
		case RTP_CELL_MEASUREMENT:			s = "cell measurement"; break;
		case RTP_PREMIUM_LOGIN_FAILURE:		s = "premium login failure"; break;
		case RTP_PREMIUM_LOGIN_SUCCESS:		s = "premium login success"; break;
		case RTP_CELL_INSERT:				s = "cell insert"; break;
		case RTP_CELL_EJECT:				s = "cell eject"; break;
		case RTP_ENTER_HIBERNATE:			s = "enter hibernate"; break;
		case RTP_RETURN_FROM_HIBERNATE:		s = "return from hibernate"; break;
		case RTP_WEFI_CRASH:				s = "WeFi crash"; break;
		case RTP_DEVICE_SHUTDOWN:			s = "device shutdown"; break;
		case RTP_FAIL_ASSOCIATE:			s = "association failure"; break;
		case RTP_FAIL_DHCP:					s = "obtaining IP failure"; break;
		case RTP_FAIL_INTERNET:				s = "internet failure"; break;
		case RTP_WIFI_ENABLED:				s = "Wi-Fi enabled"; break;
		case RTP_WIFI_DISABLED:				s = "Wi-Fi disabled"; break;
		default:							s = "unknown value";
		}
		return s;
	}

    /** @see com.bratenor.behave.BehaviorMgrItf#TRecTypeInteger2String(int) */
    public String TRecTypeInteger2String(int recTypeAsInt)
    {
        String s = "bad record type";
        try
        {
            // An integer that FromIntToEnum rejects with WfException keeps the default "bad record
            // type", so an out-of-range integer can be told apart from a valid type that has no
            // label.
            TRecType recType = TRecType.FromIntToEnum(recTypeAsInt);
            s = TRecType2String(recType);
        }
        catch (WfException e)
        {
        }
        return s;
    }
	
	/** @see com.bratenor.behave.BehaviorMgrItf#TSessType2String(com.bratenor.types.hes.TSessType) */
	public String TSessType2String(TSessType sessType)
	{
		String s;
		// No connecting mode maps to TST_EXTERNAL_WIFI in SetSessionTypeByConnMode;
		// ConcludeWiFiMeasurement checks for it to skip storing.
		switch(sessType)
		{
		case TST_AUTOMATIC:					s = "automatic"; break;
		case TST_MANUAL:					s = "manual"; break;
		case TST_BACKGROUND:				s = "background"; break;
		case TST_EXTERNAL_WIFI:				s = "external"; break;
		case TST_MONITOR_MODE:				s = "Monitor"; break;
		default:							s = "unknown value";
		}
		return s;
	}

    /** @see com.bratenor.behave.BehaviorMgrItf#TSessTypeInteger2String(int) */
    public String TSessTypeInteger2String(int sessTypeAsInt)
    {
        String s = "bad session type";
        try
        {
            // Out-of-range integers keep "bad session type", in the same way as the record type
            // variant.
            TSessType sessType = TSessType.FromIntToEnum(sessTypeAsInt);
            s = TSessType2String(sessType);
        }
        catch (WfException e)
        {
        }
        return s;
    }
        
	/** @see com.bratenor.behave.BehaviorMgrItf#TProfileStatus2String(com.bratenor.types.hes.TProfileStatus) */
	public String TProfileStatus2String(TProfileStatus profileStatus)
	{
		String s;
		switch(profileStatus)
		{
		case PFS_UNKNOWN:					s = "unknown"; break;
		case PFS_NO_PROFILE:				s = "no profile"; break;
		case PFS_HAS_WIFI_PROFILE:			s = "has profile"; break;
		default:							s = "unknown value";
		}
		return s;
	}

    /** @see com.bratenor.behave.BehaviorMgrItf#TProfileStatusInteger2String(int) */
    public String TProfileStatusInteger2String(int profileStatusAsInt)
    {
        String s = "bad profile status";
        try
        {
            // Out-of-range integers keep "bad profile status", in the same way as the record type
            // variant.
            TProfileStatus profileStatus = TProfileStatus.FromIntToEnum(profileStatusAsInt);
            s = TProfileStatus2String(profileStatus);
        } catch (WfException e)
        {
        }
        return s;
    }

	/////////////////////////////////////////////////////////////////////////////////////////
	//  Private 
	
	/** Types of states BehaviorMgr can reside in */
	enum TWeFiState
	{ 
		/**
		 * EIdle means no attempt in progress. ELookingForInternet means an attempt is running and
		 * waits for WeFiConnectingResult. EInternetFound means HandleInternetFound started a
		 * measurement that runs until the Wi-Fi connection ends.
		 */
		EIdle, 
		ELookingForInternet, 
		EInternetFound
	} ;
	
	/** Current state BehaviorMgr is in */
	private TWeFiState mWeFiState = TWeFiState.EIdle ;
	
	/** Parameters(old and new versions of time,counters providers) */
	private BehaveParams mPersist ;
	/** Time factory to generate string representing date/time */
	private TimeFactoryItf mTimeFactory;
	
	/**
	 * Optional collaborators set after creation; each use site checks for null first.
	 */
	private WfCellDataSupplierItf mCellDataSupplier;
    private BehaviorApProviderItf mAccessPointsProvider;
    private BehaviorCacheDataProviderItf mCacheDataProvider;
    
	/**
	 * Set by WeFiStart and cleared by WeFiShutdown after its final Wi-Fi conclusion;
	 * ConcludeWiFiMeasurement stores nothing while it is false.
	 */
	private boolean mWeFiStarted ;
	/**
	 * Upper bound on stored plus pending items, changed only through SetMaxItems.
	 */
	private int mMaxItems = KDefaultMaxItems;
	private boolean mComputeDurationOnShutdown = true;

    /**
     * The in-progress measurements are reused objects: the Restart methods call Initialize on them
     * after each conclusion.
     */
    private Measurement mWiFiMeasurement = null;
    private CellMeasurement mCellMeasurement = null;
	
    /** 
     * THis is used to fill in an event before writting it to file 
     * */
	private Event mEvent = null ;
	
	/** Storage holding behavior reports */
	private Storage mStorage;
    /** True while a behavior report is being sent */
    private boolean mSendingReport = false;
    /** Pending items are only collected during a send */
    private PendingItems mPendingItems = null;
    /** Directory and path to keep behavior reports file */
    private String mStorageDir = null;
	
    /**
     * Local time of the last accepted WeFiStartsConnecting; 0 means none. It is cleared after each
     * WeFiConnectingResult.
     */
    private long mWeFiConnnectingStart = 0;
    /**
     * Local time of the last accepted ApStart, or 0 when none. HandleInternetFound needs both this
     * and mWeFiConnnectingStart to be non-zero before it computes connection intervals.
     */
    private long mApStart = 0;
    /** Keeps cell traffic after last termination of cell measurement. This includes the case of cell disconnect */
    private LayerTwoConn mCellSession = LayerTwoConn.Create() ;
    /** Keeps cell traffic during a WiFi measurement. The difference between mCellSession is the start of a WiFi measurement */
    private LayerTwoConn mCellSessionForWiFiMsr = LayerTwoConn.Create() ;
    /**
     * Set by ApStart, WiFiNetworkConnected, non-zero Wi-Fi traffic, or a connected state at
     * WeFiStart. HandleEndOfWiFiConnection only concludes a measurement while it is true.
     */
    private boolean mWiFiConnected = false;
    /**
     * In ConcludeCellInWiFi this decides whether cell traffic is reported for a Wi-Fi measurement
     * when no earlier cell traffic was carried over.
     */
    private boolean mCellConnected = false;
    /**
     * Wi-Fi counters for the current connection; at conclusion the NotSentYet part is reported and
     * then MarkAllAsSent is called.
     */
    private LayerTwoConn mWiFiSession = LayerTwoConn.Create() ;
    /** Keeps Wi-Fi traffic not yet reported, accumulated while looking for Internet */
    private Traffic mPrevTrafficWiFi = new Traffic();
    

    /**
     * One flag shared by both measurement kinds. It is set by AbortCurrentMeasurement, a big clock
     * change or an external session, and cleared by whichever Wi-Fi or cell conclusion runs next,
     * which then stores nothing.
     */
    private boolean mIgnoreCurrentMeasurement = false;

    /////////////////////////////////////////////////////////////////////////////////
    //  Main Private 

    private BehaviorMgr()
    {
		// to indicate failure. Instance will be created in peoer method Construct
    	mWeFiState = TWeFiState.EIdle ;
    	// mPersist stays null until Construct succeeds, and almost every handler dereferences it,
    	// so instances must come only through DoCreate.
    	mPersist = null ;
        mWeFiStarted = false ;
        mMaxItems = KDefaultMaxItems;
        mComputeDurationOnShutdown = true;
    }

    /**
     * Builds the object and then runs Construct; any non-zero result discards the half-built
     * instance and returns null.
     */
    private static BehaviorMgr DoCreate(String dir)
    {
        BehaviorMgr mgr = new BehaviorMgr();
    	int err = mgr.Construct(dir);
    	if (err != 0) { mgr = null ; }
    	return mgr ;
    }

    private int Construct(String dir)
    {
        // -1071 is the result when any step throws WfException; -1003 means Storage.Create
        // returned null and -1070 means BehaveParams.Create returned null.
        int err = -1071 ;
        try
        {
            // Must run first, because BuildFileName prepends mStorageDir to both file names.
            mStorageDir = WeFiFileUtils.NormalizeDir(dir) ;

            mWiFiMeasurement = Measurement.Create() ;
            mCellMeasurement = CellMeasurement.Create() ;
            mEvent = Event.Create() ;
            mPendingItems = PendingItems.Create();

            // Main data 
            mStorage = Storage.Create(BuildFileName(storageFile)) ;
            // Parameters are opened only after storage opened, so a storage failure keeps -1003
            // rather than having it overwritten.
            err = mStorage != null ? 0 : -1003 ;
            if (err == 0)
            {
                // Parameters
                {
                    mPersist = BehaveParams.Create(BuildFileName(paramsFile));
                    err = (mPersist != null) ? 0 : -1070 ;
                }
            }
        }
        catch (WfException e)
        {
            err = -1071 ;
        }
        return err ;
    }
    
    private String BuildFileName(String relativeName)
    {
        // Plain concatenation with no separator added, so the directory string returned by
        // NormalizeDir is used as is.
        return mStorageDir + relativeName ;
    }
    
    private void StorePendingItems()
    {
        // Moves items collected during a send into storage in one transaction: either all of them
        // commit together, or none do once an Add fails.
        int err = mStorage.StartTransaction() ;
        if (err == 0)
        {
            if (DoStorePendingItems() == 0)
            {
                mStorage.CommitTransaction();
                if (WfLog.mLevel >= 4) { WfLog.Debug(module, "Pending items saved"); }
            }
            else
            {
                mStorage.Rollback();
            }
        }
        // We still erase either way.
        // We do not want some bug to make measurements not to be erased.
        mPendingItems.PurgeData() ;
    }

    private int DoStorePendingItems()
    {
        // Adds Wi-Fi measurements, then cell measurements, then events, and stops at the first
        // non-zero Add result, returning it so StorePendingItems rolls back. No item limit is
        // checked here; the limit was applied when each item was queued, using the storage plus
        // pending count.
        ArrayList<Measurement> wifiMsrs = mPendingItems.GetWiFiMeasurements() ;
        int i;
        for (i = 0 ; i < wifiMsrs.size() ; i++)
        {
            Measurement m = wifiMsrs.get(i) ;
            int err = mStorage.Add(m) ;
            if (err != 0)
            {
                if (WfLog.mLevel >= 1) { WfLog.Err(module, "Failed to save a pending Wi-Fi measurement: " + err); }
                return err ;
            }
        }
        
        ArrayList<CellMeasurement> cellMsrs = mPendingItems.GetCellMeasurements() ;
        for (i = 0 ; i < cellMsrs.size() ; i++)
        {
            CellMeasurement m = cellMsrs.get(i) ;
            int err = mStorage.Add(m) ;
            if (err != 0)
            {
                if (WfLog.mLevel >= 1) { WfLog.Err(module, "Failed to save a pending cell measurement: " + err); }
                return err ;
            }
        }
        
        ArrayList<Event> evnts = mPendingItems.GetEvents() ;
        for (i = 0 ; i < evnts.size() ; i++)
        {
            Event e = evnts.get(i) ;
            {
                int err = mStorage.Add(e) ;
                if (err != 0)
                {
                    if (WfLog.mLevel >= 1) { WfLog.Err(module, "Failed to save a pending measurement " + err); }
                    return err ;
                }
            }
        }
        return 0 ;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////
    //  Handle Notif
    
    private int Handle(SimpleEvent notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "SimpleEvent: recType=" + TRecType2String(notif.RecType())) ;
        }
        // The event type comes from the notification itself rather than a fixed TRecType.
        InitEvent(notif, notif.RecType()) ;
        return StoreEvent(notif) ;
    }
    
    private int Handle(CnrEvent notif)
    {
        LogCnrEvent(notif) ;
        // Same as SimpleEvent, except that the event also carries the notification's cnr.
        InitEvent(notif, notif.RecType()) ;
        mEvent.cnr = notif.GetCnr() ;
        return StoreEvent(notif);
    }

    private void LogCnrEvent(CnrEvent notif)
    {
        // Strings are built only at debug level; a null BSSID or SSID prints as "null".
        if (WfLog.mLevel >= 4)
        {
            Bssid bssid = notif.GetBssid() ;
            String bssidStr = "null" ;
            if (bssid != null)  { bssidStr = bssid.toString() ; }

            Ssid ssid = notif.GetSsid() ;
            String ssidStr = "null" ;
            if (ssid != null) ssidStr = ssid.toString() ;

            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, 
                        "CnrEvent: recType=" + notif.RecType() + 
                        ",cnr=" + notif.GetCnr() + 
                        "," + bssidStr +
                        "," + ssidStr) ;
            }
        }
    }
    

    /**
     * Starting resets both in-progress measurements before marking the service started. It then
     * rebuilds Wi-Fi and cell state from the snapshot in the notification, and finally stores a
     * start event.
     */
    private int Handle(WeFiStart notif)
    {
        LogWeFiStart(notif) ;

        RestartWiFiMeasurement("WeFiStart"); 
        RestartCellMeasurement("WeFiStart"); 
        mWeFiStarted = true ;
        
        HandleWiFiInWeFiStart(notif);
        HandleCellInWeFiStart(notif);
        
        InitEvent(notif, TRecType.RTP_WEFI_START) ;
        
        // If there was a WefiShutdown before, compute time between prev shutdown and now.
        // Either way, we only want to count the first start after shutdown
        if (mPersist.getLastWeFiShutdownMs() > 0)
        {
            // Example: a shutdown stored at 1,000,000 ms and a start at 1,060,000 ms give a
            // duration of 60,000 ms. The stored time is then zeroed, so a second start with no
            // shutdown in between gets no duration.
            mEvent.duration = notif.LocalTimeMsSince1970() - mPersist.getLastWeFiShutdownMs();
            mPersist.setLastWeFiShutdownMs(0);
        }
        return StoreEvent(notif);
    }

    private void LogWeFiStart(WeFiStart notif)
    {
        if (WfLog.mLevel >= 4) 
        {
            Bssid bssid = notif.GetBssid() ;
            String bssidStr = "null";
            if (bssid != null)
            {
                bssidStr = bssid.toString();
            }

            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, "WeFiStart notification: wifiState=" + notif.WiFiState() + 
                        ", init=" + notif.InitialMode() +
                        ", bssid=" + bssidStr + ", cell=" + notif.CellAlreadyConnected());
            }
            
            // Traffic is printed only for radios that the snapshot reports as on or connected.
            if (notif.WiFiState() != TWiFiState.EWiFiOff)
            {
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug(module, "  wifiTraffic: Rx = " + notif.WiFiTraffic().mRx + ", Tx = " + notif.WiFiTraffic().mTx);
                }
            }
            if (notif.CellAlreadyConnected())
            {
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug(module, "  cellTraffic: Rx = " + notif.CellTraffic().mRx + ", Tx = " + notif.CellTraffic().mTx);
                }
            }
        }
    }

    private void HandleWiFiInWeFiStart(WeFiStart notif)
    {
        // With Wi-Fi off the session counters are zeroed. Otherwise the snapshot totals are first
        // passed through HandleTrafficWiFi, which validates them and may set mWiFiConnected, and
        // are then set as the session total and marked as sent.
        TWiFiState wifiState = notif.WiFiState();
        if (wifiState == TWiFiState.EWiFiOff)
        {
            mWiFiSession.Zero();
        }
        else
        {
            Traffic wifiTraffic = notif.WiFiTraffic() ;
            HandleTrafficWiFi(notif.LocalTimeMsSince1970(), wifiTraffic.mRx, wifiTraffic.mTx) ;
            mWiFiSession.SetTotal(notif.WiFiTraffic());
            mWiFiSession.MarkAllAsSent() ;
        }
        // Recomputed from the snapshot, overriding whatever HandleTrafficWiFi set: non-zero
        // traffic alone does not count as connected here.
        mWiFiConnected = (wifiState == TWiFiState.EWiFiConnected || wifiState == TWiFiState.EWiFiConnectedExternally);
        mWeFiState = TWeFiState.EIdle ;
        // Only a connection the service made itself (EWiFiConnected) enters ELookingForInternet,
        // so a later WeFiConnectingResult can complete it. An external connection stays in EIdle.
        if (mWiFiConnected)
        {
            // The return code is ignored; an unmapped mode leaves sessType unchanged.
            SetSessionTypeByConnMode(notif.InitialMode());
            if (wifiState == TWiFiState.EWiFiConnected)
            {
                mWeFiState = TWeFiState.ELookingForInternet ;
            }
            //else: externally connected
        }
    }

    private void HandleCellInWeFiStart(WeFiStart notif)
    {
        // When cell is already connected, both cell sessions are set to the snapshot totals and
        // marked as sent; otherwise both are zeroed.
        mCellConnected = notif.CellAlreadyConnected();
        if (mCellConnected) 
        {
            mCellSessionForWiFiMsr.SetTotal(notif.CellTraffic());
            mCellSessionForWiFiMsr.MarkAllAsSent();
            mCellSession.SetTotal(notif.CellTraffic());
            mCellSession.MarkAllAsSent();
        }
        else
        {
            mCellSessionForWiFiMsr.Zero();
            mCellSession.Zero();
        }
    }

    private int Handle(WeFiShutdown notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "WeFiShutdown notification") ;
        }
        
        // Cell traffic not yet reported for a Wi-Fi measurement is added to the persisted
        // carry-over and marked as sent, so it survives the shutdown. ConcludeCellInWiFi adds the
        // carry-over to the next Wi-Fi measurement it stores, which may be the one concluded just
        // below.
        Traffic unSentCellTraffic = mCellSessionForWiFiMsr.NotSentYet();
        unSentCellTraffic.Add(mPersist.getPrevCellTraffic()) ;
        mPersist.setPrevCellTraffic(unSentCellTraffic) ;
        mCellSessionForWiFiMsr.MarkAllAsSent();
        // Read by the next WeFiStart to compute the downtime duration.
        mPersist.setLastWeFiShutdownMs(notif.LocalTimeMsSince1970()) ;
        
        boolean computeDuration = mComputeDurationOnShutdown;
        // Must run before mWeFiStarted is cleared, because ConcludeWiFiMeasurement only stores
        // while the service is marked started.
        HandleEndOfWiFiConnection(notif, computeDuration, TDisconnectReason.DSR_UNKNOWN);
        
        InitEvent(notif, TRecType.RTP_WEFI_SHUTDOWN) ;
        mWeFiStarted = false ;
        return StoreEvent(notif) ;
    }

    private int Handle(WeFiStartsConnecting notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "WeFiStartsConnecting notification" +
                    ", mode=" + notif.ConnectingMode() + ", wefiState=" + mWeFiState + 
                    ", time=" + notif.LocalTimeMsSince1970());
        }     

        int err;
        // A new attempt is accepted from EIdle or ELookingForInternet and restarts the connecting
        // clock. During EInternetFound it is refused with -1066 and nothing changes.
        if (mWeFiState != TWeFiState.EInternetFound)
        {
            // For an unmapped mode, -1051 is returned and neither the start time nor the state is
            // updated.
            err = SetSessionTypeByConnMode(notif.ConnectingMode());
            if (err == 0)
            {
                mWeFiConnnectingStart = notif.LocalTimeMsSince1970() ;
                mWeFiState = TWeFiState.ELookingForInternet ;
                err = 0 ;
            }
            //else: already logged     
        }
        else
        {
            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, "Got WeFiStartsConnecting when already connected.");
            }     
            err = -1066;
        }
        return err ;
    }

    private int Handle(ApStart notif)
    {
        // Wi-Fi is marked connected before the state check, so even a refused ApStart lets a later
        // disconnect take the conclusion path.
        LogApStart(notif) ;
        
        // This also handles the case of WiFiNetworkConnected
        mWiFiConnected = true;

        int err ;
        // ApStart only counts inside a connection attempt; in any other state it returns -1067.
        if (mWeFiState != TWeFiState.ELookingForInternet)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn(module, "ApStart in an unappropriate state: " + mWeFiState + " Ignoring.") ;
            }
            err = -1067 ;
        }
        else
        {
            // Connection attempts are counted on both measurements, and only for automatic
            // sessions; CellStart applies the same rule.
            if (mWiFiMeasurement.sessType == TSessType.TST_AUTOMATIC.FromEnumToInt())
            {
                mWiFiMeasurement.IncreaseConnAttempts(); 
                mCellMeasurement.IncreaseConnAttempts();
            }
            
            mWiFiMeasurement.profileStatus = (byte)notif.ProfileStatus().FromEnumToInt() ;
            Traffic before = notif.WiFiTrafficBefore() ;
            // Traffic seen before the AP connection goes through HandleTrafficWiFi like any
            // traffic report, updating the session total and its decrease check.
            HandleTrafficWiFi(notif.LocalTimeMsSince1970(), before.mRx, before.mTx) ;
            
            // Marks when the AP connection began; HandleInternetFound subtracts it to get
            // apConnTm.
            mApStart = notif.LocalTimeMsSince1970() ;
            err = 0;
        }
        return err ;
    }
        
    private void LogApStart(ApStart notif)
    {
        if (WfLog.mLevel >= 4)
        {
        	Traffic traffic = notif.WiFiTrafficBefore() ;
            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, 
                        "ApStart notification: wefiState=" + mWeFiState + 
                        ",profileStatus=" + notif.ProfileStatus() +
                        ",rx=" + traffic.mRx + ",tx=" + traffic.mTx) ;
            }
        }
    }
    
    private int Handle(CellStart notif)
    {
        // Counts a connection attempt without checking mWeFiState; nothing else changes and 0 is
        // always returned.
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "CellStart") ;
        }
        if (mWiFiMeasurement.sessType == TSessType.TST_AUTOMATIC.FromEnumToInt())
        {
            mWiFiMeasurement.IncreaseConnAttempts(); 
            mCellMeasurement.IncreaseConnAttempts();
        }
        return 0;
    }

    private int Handle(WeFiConnectingResult notif)
    {
        LogWeFiConnectingResult(notif);
        
        int err ;
        // Results are accepted only during ELookingForInternet; otherwise -1050 is returned and
        // the timers are left as they are.
        if (mWeFiState != TWeFiState.ELookingForInternet)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn(module, "WeFiConnectingResult when state was " + mWeFiState + ". Ignoring") ;
            }
            err = -1050 ;
        }
        else
        {
            if (notif.Result() == TConnectingResult.EInternetFound)
            {
                HandleInternetFound(notif);
            }
            else
            {
                // A failed attempt discards everything collected for the Wi-Fi measurement so far
                // and returns to EIdle.
                RestartWiFiMeasurement("Could not find Internet");
                mWeFiState = TWeFiState.EIdle ;
            }
            // Both timers are cleared whatever the result. The next attempt therefore needs fresh
            // WeFiStartsConnecting and ApStart notifications before intervals are computed again,
            // and CellNetworkConnected sees 0 here.
            mWeFiConnnectingStart = 0 ;
            mApStart = 0 ;
            
            err = 0 ;
        }
        return err ;
    }

    private void LogWeFiConnectingResult(WeFiConnectingResult notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "WeFiConnectingResult notification: " +
                    "result = " + notif.Result() + ", cnr=" + notif.GetCnr() +
                    ", bssid=" + notif.GetBssid().toString() +
                    ", rssi=" + notif.GetRssi() +
                    ", wefiState=" + mWeFiState) ;
        }
    }

    private void HandleInternetFound(WeFiConnectingResult notif)
    {
        // Starts the Wi-Fi measurement proper: the crTmLcl set here is what
        // ConcludeWiFiMeasurement later requires to be positive before storing.
        long localTime = notif.LocalTimeMsSince1970() ;
        mWiFiMeasurement.crTmLcl = localTime;
        // Server time is derived only once a clock sync has stored a server time. For example,
        // local 5,000 ms with a local-minus-server gap of 200 ms gives 4,800 ms. Without a sync
        // the field is -1.
        if (mPersist.getServerMs() > 0)
        {
            mWiFiMeasurement.crTmSrvr = localTime - mPersist.LocalMinusServer();
        }
        else
        {
            mWiFiMeasurement.crTmSrvr = -1;
        }
        // Cell data and candidate counts are filled only when a cell data supplier is set.
        // candidatesCell is 1 when the supplier returned a cell and 0 otherwise, and Wi-Fi
        // candidates also need the AP provider.
        if (mCellDataSupplier != null)
        {
            CellData cellData = WfCellItf2CellData(mCellDataSupplier.GetCellData());
            mWiFiMeasurement.cellData = cellData;
            if (mAccessPointsProvider != null)
            {
                mWiFiMeasurement.candidatesWiFi = GetNumWiFiCandidates();
            }
            mWiFiMeasurement.candidatesCell = (byte)((cellData != null) ? 1 : 0);
        }
        
        // Make sure connecting start was sent and no disconnection occurred
        boolean hasConnStart = mWeFiConnnectingStart != 0 ;
        boolean hasApStart = mApStart != 0 ;
        boolean isAutomatic = mWiFiMeasurement.sessType == TSessType.TST_AUTOMATIC.FromEnumToInt() ;
        // Example: connecting start at 10,000 ms, AP start at 12,500 ms and Internet found at
        // 15,000 ms give totalConnTm 5,000 and apConnTm 2,500. If any condition fails, totalConnTm
        // is -1 and apConnTm keeps its previous value.
        if (hasConnStart && hasApStart && isAutomatic)
        {
            mWiFiMeasurement.totalConnTm = localTime - mWeFiConnnectingStart;
            mWiFiMeasurement.apConnTm = localTime - mApStart;

            if (WfLog.mLevel >= 4) { WfLog.Debug(module, "Intervals computed"); }
        }
        else
        {
            mWiFiMeasurement.totalConnTm = -1;            
            if (WfLog.mLevel >= 4) 
            { 
                WfLog.Debug(module, "Not computing intervals (connStart=" + hasConnStart + ",apStart=" + hasApStart + ",auto=" + isAutomatic); 
            }
        }
           
        mWeFiState = TWeFiState.EInternetFound ;
           
        mWiFiMeasurement.cnr = notif.GetCnr(); 
        // Filled through Copy on the measurement's existing Bssid, whereas the CnrChange handler
        // replaces the reference.
        mWiFiMeasurement.bssid.Copy(notif.GetBssid());
        mWiFiMeasurement.rssi = notif.GetRssi().FromEnumToInt();
        mWiFiMeasurement.cnr = notif.GetCnr();
    }

    private int Handle(TrafficCell notif)
    {
        LogTrafficCell(notif) ;

        // Negative counters are rejected with 1 and change nothing.
        long rx = notif.ReceivedBytes() ;
        long tx = notif.SentBytes() ;
        if (rx < 0 || tx < 0)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn(module, "TrafficCell: Either Rx or Tx has a negative value. Ignoring notification");
            }
            return 1;
        }

        // Handle cell only measurement
        if (InCellMeasurement())
        {
            // The cell-only session is updated only while a cell measurement is open, that is,
            // after CellNetworkConnected stamped crTmLcl.
            mCellSession.SetTotal(rx, tx);
            LogTraffic("  Not yet sent, cell measurement: ", mCellSession.NotSentYet());
        }
        
        // Handle cell in Wi-Fi measurement.
        Traffic prevTotal = mCellSessionForWiFiMsr.GetTotal() ;
        // A decrease is detected only against the Wi-Fi-period cell session's previous totals.
        // Example: previous rx 5,000 and new rx 3,000 means the counters went back, so both cell
        // sessions take 3,000 as their baseline and are flagged as not making sense.
        if (rx < prevTotal.mRx || tx < prevTotal.mTx)
        {
            HandleCellTrafficDecrease(notif.LocalTimeMsSince1970(), rx, tx);
        }
        else
        {
            mCellSessionForWiFiMsr.SetTotal(rx, tx);
            LogTraffic("  Not yet sent, cell for Wi-Fi: ", mCellSessionForWiFiMsr.NotSentYet());
        }
        
        return 0 ;
    }

    private void LogTrafficCell(TrafficCell notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "TrafficCell notification: Rx=" + notif.ReceivedBytes() + ", Tx=" + notif.SentBytes());
        }
    }

    private void HandleCellTrafficDecrease(long localTime, long rx, long tx)
    {
        if (WfLog.mLevel >= 2)
        {
            WfLog.Warn(module, "New Cell traffic report has lower values than previous one. Ignoring traffic on current measurement.");
        }
        
        // The flags make ConcludeCellInWiFi report -1 and make DoConcludeCellMeasurement leave
        // cellRx and cellTx unset. mCellSession's flag is restored after the next cell conclusion;
        // mCellSessionForWiFiMsr's flag is restored only by CellFound, CellOff,
        // CellNetworkConnected or CellNetworkDisconnected.
        mCellSession.SetTotal(rx, tx);
        mCellSession.MarkAllAsSent();
        mCellSession.SetTrafficMakesSense(false);

        mCellSessionForWiFiMsr.SetTotal(rx, tx);
        mCellSessionForWiFiMsr.MarkAllAsSent();
        mCellSessionForWiFiMsr.SetTrafficMakesSense(false);
    }
    
    private int Handle(TrafficWiFi notif)
    {
        LogTrafficWiFi(notif) ;
        int res = HandleTrafficWiFi (notif.LocalTimeMsSince1970(), notif.ReceivedBytes(), notif.SentBytes()) ;
        return res;
    }
    
    /**
     * Shared by TrafficWiFi, ApStart and WeFiStart. Returns 1 for negative counters and 0
     * otherwise, including when a decrease forced a new baseline.
     */
    private int HandleTrafficWiFi (long localTimeMsSince1970, long rx, long tx)
    {
        // Found negative value(either Rx or Tx).
        // Ignore message. Do not mess around with totals.
        if (rx < 0 || tx < 0)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn(module, "TrafficWiFi: Either Rx or Tx has a negative value. Ignoring.");
            }
            return 1;
        }
        
        // New totals lower than previous ones: traffic of current measurement is not reliable
        Traffic prevTotal = mWiFiSession.GetTotal() ;
        // Example: previous rx 8,000 and new rx 2,000 means the counters restarted, so 2,000
        // becomes the baseline and the current Wi-Fi traffic is flagged, which makes
        // ConcludeWiFiTraffic leave wifiRx and wifiTx unset.
        if (rx < prevTotal.mRx || tx < prevTotal.mTx)
        {
            HandleWiFiTrafficDecrease(localTimeMsSince1970, rx, tx);
        }
        else
        {
            mWiFiSession.SetTotal(rx, tx);
            LogTraffic("  Not yet sent:          ", mWiFiSession.NotSentYet());
            if (!mWiFiConnected && (rx > 0 || tx > 0))
            {
                // This handles the case of WiFiNetworkConnected not having received
                mWiFiConnected = true;
            }
        }
        
        return 0 ;
    }

    private void HandleWiFiTrafficDecrease(long localTime, long rx, long tx)
    {
        if (WfLog.mLevel >= 2)
        {
            WfLog.Warn(module, "New Wi-Fi traffic report has lower values than previous one. Ignoring traffic on current measurement.");
        }
        
        // Only the Wi-Fi session is affected. ZeroWiFiTraffic at the end of the connection sets
        // the flag back to true, as do WiFiOff and WiFiOn.
        mWiFiSession.SetTotal(rx, tx);
        mWiFiSession.MarkAllAsSent();
        mWiFiSession.SetTrafficMakesSense(false);
    }
    
    private void LogTrafficWiFi(TrafficWiFi notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "TrafficWiFi notification: " + 
                    "Rx=" + notif.ReceivedBytes() +
                    ", Tx=" + notif.SentBytes() +
                    ", wifiConn=" + mWiFiConnected);
        }
    }

    private int Handle(SyncTime notif)
    {
        // Debug output only: prints the previous and new local, GMT and server times.
        if (WfLog.mLevel >= 4)
        {
            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, "SyncTime notification");
            }

            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, "SyncTime notification:");
            }

            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, TimeString("  old Local ", mPersist.getLocalMs()));
            }

            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, TimeString("  new Local ", notif.LocalTimeMsSince1970()));
            }

            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, TimeString("  old Gmt   ", mPersist.getGmtMs()));
            }

            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, TimeString("  new Gmt   ", notif.GmtTimeMsSince1970()));
            }

            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, TimeString("  old Server", mPersist.getServerMs()));
            }

            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, TimeString("  new Server", notif.ServerTimeMsSince1970()));
            }
        }
        

        // All three persisted times being zero means no sync has been recorded yet, so the first
        // sync never marks the measurement as ignored.
        boolean firstTime = mPersist.getLocalMs() == 0 && mPersist.getGmtMs() == 0 && mPersist.getServerMs() == 0;
        // Gaps are read before the new times are stored, so the change in each gap can be
        // measured.
        long oldLocalGmtGap = mPersist.LocalMinusGmt();
        long oldGmtServerGap = mPersist.GmtMinusServer();
        
        mPersist.setLocalMs(notif.LocalTimeMsSince1970());
        mPersist.setGmtMs(notif.GmtTimeMsSince1970());
        mPersist.setServerMs(notif.ServerTimeMsSince1970());
        
        long newLocalGmtGap = mPersist.LocalMinusGmt();
        long newGmtServerGap = mPersist.GmtMinusServer();
        
        // Example: if the local-minus-GMT gap moves from 0 to 900,000 ms, the change exceeds the
        // 600,000 ms threshold and the current measurement is marked ignored; a 300,000 ms change
        // is accepted.
        boolean bigLocalTimeChange = BigTimeGapChange(newLocalGmtGap - oldLocalGmtGap);
        boolean bigGmtTimeChange = BigTimeGapChange(newGmtServerGap - oldGmtServerGap);
        boolean bigTimeChange = bigLocalTimeChange || bigGmtTimeChange;
        
        if (WfLog.mLevel >= 4)
        {
            if (WfLog.mLevel >= 4) { WfLog.Debug(module, "  is first         = " + firstTime); }
            
            if (WfLog.mLevel >= 4) { WfLog.Debug(module, TimeGapString("  oldLocalGmtGap  ", oldLocalGmtGap)); }
            if (WfLog.mLevel >= 4) { WfLog.Debug(module, TimeGapString("  newLocalGmtGap  ", newLocalGmtGap)); }
            if (WfLog.mLevel >= 4) { WfLog.Debug(module, "  Big local change = " + bigLocalTimeChange); }
            
            if (WfLog.mLevel >= 4) { WfLog.Debug(module, TimeGapString("  oldGmtServerGap ", oldGmtServerGap)); }
            if (WfLog.mLevel >= 4) { WfLog.Debug(module, TimeGapString("  newGmtServerGap ", newGmtServerGap)); }
            if (WfLog.mLevel >= 4) { WfLog.Debug(module, "  Big GMT change   = " + bigGmtTimeChange); }
        }

        // The new times are kept in either case; only the measurement under way is affected.
        if (bigTimeChange && !firstTime)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn(module, "Big time change. Ignoring current measurement");
            }
            mIgnoreCurrentMeasurement = true;
        }
        return 0 ;
    }
    
    private String TimeString(String name, long time)
    {
        // The time factory is fetched on first use. If GetFactory throws, only the raw number is
        // returned, and since mTimeFactory stays null the fetch is retried on the next call.
        StringBuilder sb = new StringBuilder(name);
        sb.append(" = ").append(time);
        if (mTimeFactory == null)
        {
            try
            {
                mTimeFactory = TimeGlobals.GetFactory();
            } catch (WfException e)
            {
                return sb.toString();
            }
        }
        sb.append('(').append(mTimeFactory.TimeString(time)).append(')');
        return sb.toString();
        
    }
    
    private static String TimeGapString(String name, long value)
    {
        // Renders a signed millisecond gap using a 365-day year. Example: 90,061,001 gives
        // "90061001(1 days and 01:01:01.001)", and -1,500 gives "-1500(-00:00:01.500)" after the
        // name and " = ".
        StringBuilder sb = new StringBuilder(name);
        sb.append(" = ").append(value).append('(');
        if (value < 0)
        {
            sb.append('-');
            value = -value;
        }
        
        long years = value / (365 * 24 * 3600 * 1000L);
        long days = ((value % (365 * 24 * 3600 * 1000L)) / (24 * 3600 * 1000L));
        long hours = ((value % (24 * 3600 * 1000L)) / (3600 * 1000L));
        long minutes = ((value % (3600 * 1000)) / (60 * 1000L));
        long seconds = ((value % (60 * 1000)) / (1000L));
        long milli = value % 1000;
        
        if (years > 0)
        {
            sb.append(years).append(" years, ");
        }
        
        // Days are printed whenever years are, even when the day count is zero.
        if (years > 0 || days > 0)
        {
            sb.append(days).append(" days and ");
        }

        if (hours < 10)
        {
            sb.append('0');
        }
        sb.append(hours).append(":");
        if (minutes < 10)
        {
            sb.append('0');
        }
        sb.append(minutes).append(":");
        if (seconds < 10)
        {
            sb.append('0');
        }
        sb.append(seconds).append('.');
        if (milli < 100)
        {
            sb.append('0');
        }
        if (milli < 10)
        {
            sb.append('0');
        }
        sb.append(milli);
        sb.append(')');
        return sb.toString();
    }
    
    private int Handle(CnrChange notif)
    {
        Bssid bssid = notif.GetBssid() ;
        // A null BSSID returns 1 and leaves the measurement untouched; otherwise the
        // notification's Bssid object is assigned directly.
        if (bssid == null)
        {
            if (WfLog.mLevel >= 1) { WfLog.Err(module, "CnrChange: BSSID is NULL"); }
            return 1;
        }
        
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "CnrChange notification" +
                    ", mCnr=" + notif.Cnr() + 
                    "bssid=" + bssid.toString());
        }
        mWiFiMeasurement.bssid = notif.GetBssid();
        mWiFiMeasurement.cnr = notif.Cnr() ;
        return 0 ;
    }
    
    private int Handle(CnuChange notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "CnuChange notification" + 
                    ", cnu=" + notif.Cnu()) ;
        }
        
        // The persisted cnu is stamped on every later event by InitEvent and on each concluded
        // measurement.
        mPersist.setCnu(notif.Cnu());
        return 0 ;
    }

    private int Handle(ConnectedDevices notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "ConnectedDevices notification, num=" + notif.NumDevices()) ;
        }

        // ConnectedPeersNotif also writes this field, including the values -1 and -2.
        mWiFiMeasurement.connDev = notif.NumDevices();

        return 0 ;
    }

    private int Handle(ConnectedPeersNotif notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "ConnectedPeersNotif notification, error indication=" + notif.GetError()) ;
        }
        
        // The mask is rebuilt from scratch on every notification.
        mWiFiMeasurement.connDevMask = 0;
        
        ArrayList<Bssid> lst = notif.GetList() ;
        
        boolean bError = notif.GetError();
        if (bError || lst == null)
        {
            // -1 records that the peer list was unavailable; ConcludeCellInWiFi then clears the
            // mask.
            mWiFiMeasurement.connDev = -1;
        }
        else
        {
            int count = lst.size();
            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, "ConnectedPeersNotif notification, list size is " + count) ;
            }
            
            HashMap<Bssid, Integer> map = new HashMap<Bssid, Integer>();
            // This is just to optimize
            Integer dummy = new Integer(0);
            for (int i = 0 ; i < count ; i++)
            {
                Bssid mac = lst.get(i) ;
                //add the mac for avoiding doublication in the list.
                map.put(mac, dummy) ;
                // Each peer sets one of 64 bits, chosen by the low six bits of its sixth address
                // byte. Example: last byte 0x4A (74) gives 74 & 63 = 10, so bit 10 (0x400) is set;
                // 0xC5 read as a signed byte still gives 5. Different peers can share a bit.
                byte macLastOctot = mac.Value()[5] ;
                int shift = macLastOctot & 63;
                long bitmask = 1L << shift;
                mWiFiMeasurement.connDevMask |= bitmask;
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug(module, "ConnectedPeersNotif notification, got mac: " + 
                            mac.toString() + ", shift = " + shift +
                            ", mask: " + Long.toHexString(mWiFiMeasurement.connDevMask));
                }
            }
            mWiFiMeasurement.connDev = count ;
            // Map keys drop duplicate addresses according to Bssid's equals and hashCode. If any
            // were dropped, connDev becomes -2 instead of the list size, and ConcludeCellInWiFi
            // later clears the mask.
            if (map.size() != count)
            {
                mWiFiMeasurement.connDev = -2 ;
            }
            
            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, "ConnectedPeersNotif notification, connDev=" + mWiFiMeasurement.connDev + 
                        ", mask" + mWiFiMeasurement.connDevMask);
            }
            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, "ConnectedPeersNotif notification, mask (decimal format) = " + mWiFiMeasurement.connDevMask);
            }
        }

        return 0 ;
    }
    
    
    private int Handle(Bandwidth notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "Bandwidth notification" + 
                    ", mBitsPerSecond=" + notif.BitsPerSecond()) ;
        }
        
        TConnType connType = notif.ConnType();
        int bitsPerSecond = notif.BitsPerSecond(); 
        // A negative rate returns -1 before either measurement is touched.
        if (bitsPerSecond < 0)
        {
            // Invalid value. Do not update bandwidth
            return -1;
        }
        // Only Wi-Fi and cell connection types are accepted; any other type logs an error and
        // returns -1.
        if (connType == TConnType.CNT_WIFI)
        {
            mWiFiMeasurement.bw = notif.BitsPerSecond();
        }
        else if (connType == TConnType.CNT_CELL)
        {
            mCellMeasurement.bw = notif.BitsPerSecond();
        }
        else
        {
            if (WfLog.mLevel >= 1) { WfLog.Err(module, "Bandwidth cannot be handled for connType=" + connType); }
            return -1;
        }
        return 0 ;
    }
    
    private int Handle(WiFiNetworkConnected notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "WiFiNetworkConnected notification") ;
        }

        // Only the flag changes; traffic and state are untouched.
        mWiFiConnected = true;
        return 0 ;
    }
    
    private int Handle(WiFiNetworkDisconnected notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, 
                    "WiFiNetworkDisconnected notification" + 
                    ", ignore = " + mIgnoreCurrentMeasurement +
                    ", sessType = " + mWiFiMeasurement.sessType + 
                    ", t=" + mWiFiMeasurement.crTmLcl + 
                    ", reason=" + notif.Reason() +
                    ", time=" + notif.LocalTimeMsSince1970());
        }
        
        // Disconnects always request a duration, unlike shutdown, which follows
        // mComputeDurationOnShutdown.
        HandleEndOfWiFiConnection(notif, notif.Reason());
        return 0 ;
    }
    
    private int Handle(WeFiVersionUpdate notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "WeFiVersionUpdate notification: version=" + notif.Version()) ;
        }
        
        // The version is stored as clVer on a version update event.
        InitEvent(notif, TRecType.RTP_VERSION_UPDATE) ;
        mEvent.clVer = notif.Version() ;
        return StoreEvent(notif);
    }
    
    private int Handle(BehaviorReportDone notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "BehaviorReportDone notification, success = " + notif.Success());
        }
        
        boolean createRecoverEvent = false;
        if (notif.Success())
        {
            // Counts are taken before and after the purge, and a recovery event is created only
            // when the purge brought the total back below mMaxItems. Example: with a maximum of
            // 1000, 1000 stored and 0 pending exceeds the limit; after the purge 0 + 0 does not,
            // so a recovery event follows.
            boolean limitExceededBefore = mStorage.NumItems() + mPendingItems.NumItems() >= mMaxItems;
            // No longer need behavior report. Purge it.
            try
            {
                mStorage.PurgeData();
            }
            catch (IOException e)
            {
                if (WfLog.mLevel >= 2)
                {
                    WfLog.Warn(module, "Failed to purge data: " + e.toString());
                }
                // On a purge failure the method returns -1039 before StorePendingItems runs, so
                // mSendingReport stays true and new items keep going to pending.
                return -1039 ;
            }
            boolean limitStillExceeded = mStorage.NumItems() + mPendingItems.NumItems() >= mMaxItems;
            createRecoverEvent = (limitExceededBefore && !limitStillExceeded);
        }

        // Even if failed, we still want to save all temporary items we collected
        StorePendingItems() ;
        // Cleared only after the pending items were moved, so the recovery event below goes
        // straight to storage.
        mSendingReport = false;

        if (createRecoverEvent)
        {
            InitEvent(notif, TRecType.RTP_FILE_LIMIT_RECOVERED);
            // The duration is the time spent over the limit, measured from the time
            // OnFileLimitExceeded recorded; it is skipped when no such time is stored.
            if (mPersist.getLastLimitExceededMs() != 0)
            {
                mEvent.duration = notif.LocalTimeMsSince1970() - mPersist.getLastLimitExceededMs() ;
                mPersist.setLastLimitExceededMs(0);
            }
            StoreEvent(notif);
        }
        
        return 0 ;
    }
    
    private int Handle(AbortCurrentMeasurement notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "AbortCurrentMeasurement notification") ;
        }

        // This is how we abort a measurement
        mIgnoreCurrentMeasurement = true;
        return 0 ;
    }
    
    private int Handle(WiFiOff notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "WiFiOff notification") ;
        }
        
        // Ends any Wi-Fi connection with an unknown reason before the counters are zeroed, so the
        // concluded measurement still sees the last totals.
        HandleEndOfWiFiConnection(notif, TDisconnectReason.DSR_UNKNOWN);
        // The zeroed session is the baseline for later traffic reports, and the reliability flag
        // is reset because the counters start over.
        mWiFiSession.Zero();
        mWiFiSession.SetTrafficMakesSense(true);
        
        InitEvent(notif, TRecType.RTP_WIFI_DISABLED);
        StoreEvent(notif);
        
        return 0 ;
    }
    
    private int Handle(CellOff notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "CellOff notification") ;
        }
        
        // The cell measurement is concluded before the sessions are zeroed, so its traffic comes
        // from the final totals.
        ConcludeCellMeasurement(notif);

        // Cell traffic not yet reported for a Wi-Fi measurement is carried over in BehaveParams,
        // so the next Wi-Fi measurement still includes it.
        mPersist.addToPrevCellTraffic(mCellSessionForWiFiMsr.NotSentYet());
        mCellConnected = false;
        mCellSessionForWiFiMsr.Zero();
        mCellSessionForWiFiMsr.SetTrafficMakesSense(true);
        mCellSession.Zero();
        mCellSession.SetTrafficMakesSense(true);

        return 0 ;
    }

    private int Handle(CellFound notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "CellFound notification") ;
        }
        
        // Both cell sessions take the reported totals as their baseline and are marked as sent, so
        // traffic from before the cell was found is never reported.
        mCellSessionForWiFiMsr.SetTotal(notif.CellTraffic());
        mCellSessionForWiFiMsr.MarkAllAsSent();
        mCellSessionForWiFiMsr.SetTrafficMakesSense(true);
        mCellSession.SetTotal(notif.CellTraffic());
        mCellSession.MarkAllAsSent();
        mCellSession.SetTrafficMakesSense(true);
        return 0 ;
    }
    
    private int Handle(WiFiOn notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "WiFiOn notification") ;
        }
        
        // The Wi-Fi session takes the reported totals as its baseline, so traffic from before
        // Wi-Fi came on is never reported.
        mWiFiSession.SetTotal(notif.WiFiTraffic());
        mWiFiSession.MarkAllAsSent();
        mWiFiSession.SetTrafficMakesSense(true);

        InitEvent(notif, TRecType.RTP_WIFI_ENABLED);
        StoreEvent(notif);
        return 0 ;
    }
    
    private int HandleEndOfWiFiConnection(BaseNotif notif, TDisconnectReason reason)
    {
        // Ends the connection with a duration; used by disconnects and WiFiOff.
        return HandleEndOfWiFiConnection(notif, true, reason);
    }
    
    private int HandleEndOfWiFiConnection(BaseNotif notif, boolean computeWiFiDuration, TDisconnectReason reason)
    {
        LogEndOfWiFiConnection(notif, computeWiFiDuration, reason);
        
        // Acts only when a Wi-Fi connection is known. While still looking for Internet no
        // measurement has started, so unsent traffic is added to mPrevTrafficWiFi instead. In
        // EIdle or EInternetFound the disconnect reason is recorded and the measurement is
        // concluded.
        if (mWiFiConnected)
        {
            mWiFiConnected = false;
            if (mWeFiState == TWeFiState.ELookingForInternet)
            {
                // Just add traffic that wasn't sent yet to previous traffic, without generating a measurment
                mPrevTrafficWiFi.Add(mWiFiSession.NotSentYet()) ;
                mWiFiSession.MarkAllAsSent() ;
            }
            else
            {
                mWiFiMeasurement.disconnectReason = (byte)reason.FromEnumToInt();
                ConcludeWiFiMeasurement(notif, computeWiFiDuration); 
            }
        }
        else
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn(module, "HandleEndOfConnection called when there was not WiFi connection");
            }
        }
        
        // Only EInternetFound returns to EIdle here; a connection ending during
        // ELookingForInternet leaves that state in place.
        if (mWeFiState == TWeFiState.EInternetFound)
        {
            mWeFiState = TWeFiState.EIdle;
        }
        
        // Make sure next measurement does not consider traffic that was not sent before
        ZeroWiFiTraffic() ;
        return 0 ;
    }

    private void LogEndOfWiFiConnection(BaseNotif notif, boolean computeWiFiDuration, TDisconnectReason reason)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "HandleEndOfWiFiConnection from " + notif.Code() + 
                    ", conn=" + mWiFiConnected + 
                    ", computeDuration=" + computeWiFiDuration + 
                    ", reason=" + reason +
                    ", wefiState=" + mWeFiState);
        }
    }

    private int Handle(WeFiPremiumLoginFailure notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "WeFiPremiumLoginFailure" + 
                    ", mCnr=" + notif.Cnr() + 
                    ", ssid=" + notif.SpotId() + 
                    ", reason=" + notif.FailReason());
        }
        // Login failures are stored as events carrying cnr, the failure reason, and the spot id in
        // the ssid field.
        InitEvent(notif, TRecType.RTP_PREMIUM_LOGIN_FAILURE) ;
        mEvent.cnr = notif.Cnr() ;
        mEvent.failReason = notif.FailReason();
        mEvent.ssid = notif.SpotId();
        return StoreEvent(notif);
    }

    private int Handle(WeFiPremiumLoginSuccess notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "WeFiPremiumLoginFailure" + 
                    ", mCnr=" + notif.Cnr() + 
                    ", ssid=" + notif.SpotId());
        }
        
        // Login successes are stored like failures, but without a failure reason.
        InitEvent(notif, TRecType.RTP_PREMIUM_LOGIN_SUCCESS) ;
        mEvent.cnr = notif.Cnr() ;
        mEvent.ssid = notif.SpotId();
        return StoreEvent(notif);
    }

    
    private int Handle(CellNetworkConnected notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "CellNetworkConnected") ;
        }

        // Opens a cell measurement: stamping a positive crTmLcl below is what makes
        // InCellMeasurement true.
        mCellConnected = true;

        long localTime = notif.LocalTimeMsSince1970() ;
        mCellMeasurement.crTmLcl = localTime;
        // Same server-time rule as HandleInternetFound: -1 until a sync has stored a server time.
        if (mPersist.getServerMs() > 0)
        {
            mCellMeasurement.crTmSrvr = localTime - mPersist.LocalMinusServer();
        }
        else
        {
            mCellMeasurement.crTmSrvr = -1;
        }
           
        // Make sure connecting start was sent
        boolean hasConnStart = mWeFiConnnectingStart != 0 ;
        boolean isAutomatic = mCellMeasurement.sessType == TSessType.TST_AUTOMATIC.FromEnumToInt();
        // totalConnTm needs a pending WeFiStartsConnecting time and an automatic session. Every
        // WeFiConnectingResult clears the connecting time, so if such a result arrived first, -1
        // is recorded.
        if (hasConnStart && isAutomatic)
        {
            mCellMeasurement.totalConnTm = localTime - mWeFiConnnectingStart;
        }
        else
        {
            mCellMeasurement.totalConnTm = -1;            
            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, "Not calculating interval. connStart=" + hasConnStart + ",auto=" + isAutomatic); 
            }
        }
        
        long rx = notif.ReceivedBytes();
        long tx = notif.SentBytes();
        
        // The connection totals become the baseline of both cell sessions, and both are marked as
        // making sense, which discards any earlier decrease flag.
        mCellSessionForWiFiMsr.SetTotal(rx, tx);
        mCellSessionForWiFiMsr.MarkAllAsSent();
        mCellSessionForWiFiMsr.SetTrafficMakesSense(true);

        mCellSession.SetTotal(rx, tx);
        mCellSession.MarkAllAsSent();
        mCellSession.SetTrafficMakesSense(true);
        
        SetCellAccessPointData();
        SetCellData();
        
        return 0 ;
    }

    private void SetCellAccessPointData() 
    {
        // The provider fills a fresh list through a callback; the best entry, the whole list and
        // the clamped candidate count are then copied onto the cell measurement.
        if (mAccessPointsProvider != null)
        {
    		BehaviorApProviderList providerList = BehaviorApProviderList.Create();
    		BehaviorApProviderListItf providerListItf = providerList;
            mAccessPointsProvider.BehaviorApProvider_GetList(providerListItf);
            mCellMeasurement.bestAp = providerList.GetBest();
            mCellMeasurement.apList = providerList.GetApList();
            mCellMeasurement.candidatesWiFi = GetNumWiFiCandidates();
        }
    }

    private void SetCellData() 
    {
        // rssi and cellData are set only when the supplier returns a cell; otherwise they keep
        // their earlier values.
        if (mCellDataSupplier != null)
        {
            WfCellItf wfCell = mCellDataSupplier.GetCellData() ;
            if (wfCell != null)
            {
                mCellMeasurement.rssi = wfCell.GetSignalAsInt();
                mCellMeasurement.cellData = WfCellItf2CellData(wfCell);
            }
        }
    }

    private byte GetNumWiFiCandidates()
    {
        // Clamps into the byte range of the candidate fields: any negative count becomes -1 and
        // anything above 127 becomes 127, so 300 gives 127, -5 gives -1 and 40 stays 40. Callers
        // must check mAccessPointsProvider for null first.
        int numCandidates = mAccessPointsProvider.BehaviorApProvider_GetNumWiFiCandidates();
        if (numCandidates < 0)
        {
            numCandidates = -1;
        }
        else if (numCandidates > 127)
        {
            numCandidates = 127;
        }
        
        return (byte)numCandidates;
    }

    private static CellData WfCellItf2CellData(WfCellItf cellItf)
    {
        // Returns null for a null cell, which HandleInternetFound uses to set candidatesCell to 0.
        CellData cellData = null;
        if (cellItf != null)
        {
            cellData = new CellData();
            TCellNetworkType networkType = cellItf.GetNetworkType();
            cellData.setApn(cellItf.GetApn());
            cellData.setCellId(cellItf.GetCellId());
            cellData.setImsi(cellItf.GetImsi());
            cellData.setLac(cellItf.GetLac());
            cellData.setNetworkType(networkType.FromEnumToInt());
        }
        return cellData;
    }

    private int Handle(CellNetworkDisconnected notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "CellNetworkDisconnected") ;
        }
        
        // The reason is set before concluding, so the stored measurement carries it.
        mCellMeasurement.disconnectReason = (byte) notif.Reason().FromEnumToInt(); 
        ConcludeCellMeasurement(notif);
        // The flags are restored after the conclusion, so a decrease seen during this connection
        // does not affect the next one.
        mCellSession.SetTrafficMakesSense(true);
        mCellSessionForWiFiMsr.SetTrafficMakesSense(true);
        mCellConnected = false; 
        return 0 ;
    }

    private int Handle(Latency notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "Latency: connType=" + notif.ConnType() + ", milli=" + notif.MilliSeconds()) ;
        }

        TConnType connType = notif.ConnType();
        long latency = notif.MilliSeconds();
        // A latency fits only if bits 31 to 63 are all clear, that is, 0 to 2,147,483,647.
        // Example: 250 stays 250, while 3,000,000,000 and any negative value become -1.
        int latency32 = (int)latency;
        if ((latency & 0xffffffff80000000L) != 0)
        {
            // Negative or too large to fit into int
            latency32 = -1;
        }
        if (connType == TConnType.CNT_WIFI)
        {
            mWiFiMeasurement.latency = latency32;
        }
        else if (connType == TConnType.CNT_CELL)
        {
            mCellMeasurement.latency = latency32;
        }
        else
        {
            if (WfLog.mLevel >= 1) { WfLog.Err(module, "Cannot handle latency for connection type " + connType); }
            return -1;
        }
        
        return 0 ;
    }
    
    private int SetSessionTypeByConnMode(TWeFiConnMode connMode)
    {
        // Maps the four connecting modes to session types and copies the result to the cell
        // measurement, so both share one session type. Any other mode returns -1051 and leaves
        // both unchanged.
        switch(connMode)
        {
            case WCM_AUTOMATIC:
                mWiFiMeasurement.sessType = TSessType.TST_AUTOMATIC.FromEnumToInt();
                break;
            case WCM_MANUAL:
                mWiFiMeasurement.sessType = TSessType.TST_MANUAL.FromEnumToInt();
                break;
            case WCM_BACKGROUND:
                mWiFiMeasurement.sessType = TSessType.TST_BACKGROUND.FromEnumToInt();
                break;
            case WCM_MONITOR_MODE:
                mWiFiMeasurement.sessType = TSessType.TST_MONITOR_MODE.FromEnumToInt();
                break;
            default:
                if (WfLog.mLevel >= 1)
                {
                    WfLog.Err(module, "Bad conn mode: " + connMode);
                }
                return -1051;
        }
        mCellMeasurement.sessType = mWiFiMeasurement.sessType;
        return 0;
    }
    
	private void InitEvent(BaseNotif notif, TRecType recType)
	{
        // Server time stays 0, not -1 as in measurements, until a sync has stored a server time.
        long serverTime = 0 ;
        long localTime = notif.LocalTimeMsSince1970() ;
        if (mPersist.getServerMs() > 0)
        {
        	serverTime = localTime - mPersist.LocalMinusServer() ;
        }
        // mEvent is a single reused object. Every event handler calls InitEvent, sets extra fields
        // and then calls StoreEvent, so nothing that builds another event may run between those
        // calls.
        mEvent.Reset(localTime, serverTime, recType, mPersist.getCnu()) ;
	}
	/**
	 * Store the current event.
	 * If the number of items in the storage (including pending items)
	 *  is one below the limit, a limit exceeded event is stored instead.
	 *  If the limit is already reached, nothing is stored.
	 *  Otherwise the event is added to the pending items while a report
	 *  is being sent, or to the storage.
	 * @param notif the notification that causes item to be stored 
	 * @return 0 on success or when the item was dropped, an error code when storing failed
	 */
	private int StoreEvent(BaseNotif notif)
	{
        // Example with mMaxItems 1000: at 999 items an ordinary event is replaced by a
        // limit-exceeded event. That event re-enters StoreEvent, passes this check because of its
        // type and fills the last slot; from 1000 items on every event is dropped. InitEvent in
        // OnFileLimitExceeded overwrites the original event's fields.
        int numItems = mStorage.NumItems() + mPendingItems.NumItems();
        // Test limit
        if (numItems == mMaxItems - 1)
        {
            // Optimize, do not bother exacerbating the problem if we've just created such an event
            if (mEvent.recType != TRecType.RTP_FILE_LIMIT_EXCEEDED.FromEnumToInt())
            {
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug(module, "Cannot store event, limit exceeded. Creating limit exceeding event");
                }
                OnFileLimitExceeded(notif) ;
                return 0 ;
            }
        }
        else if (numItems >= mMaxItems)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn(module, "Cannot store event, limit exceeded");
            }
            return 0 ;
        }
        
        int err ;
		// During a send the event goes to the pending list without a transaction; otherwise it is
		// written in its own storage transaction, which is rolled back if Add fails.
		if (mSendingReport)
		{
			// If we are currently sending a report, need to record to seperate location
			err = mPendingItems.Add(mEvent) ;
		}
		else
		{
			err = mStorage.StartTransaction() ;
			if (err == 0)
			{
				err = mStorage.Add(mEvent) ;
				if (err == 0)
				{
					mStorage.CommitTransaction() ;
				}
				else
				{
					mStorage.Rollback();
				}
			}
		    if (err != 0 && WfLog.mLevel >= 1) 
			{
			    WfLog.Err(module, "Failed to store event: " + err); 
			}
		}
		return err ;
	}

    private void ConcludeWiFiMeasurement(BaseNotif notif, boolean computeWiFiDuration)
    {
        // Traffic and cnu are filled before deciding whether the measurement is stored.
        ConcludeWiFiTraffic();
        mWiFiMeasurement.cnu = mPersist.getCnu();
        
        boolean hasStartTime = mWiFiMeasurement.crTmLcl > 0 ;
        boolean externalSession = (mWiFiMeasurement.sessType == TSessType.TST_EXTERNAL_WIFI.FromEnumToInt() ) ;
        
        // Store measurement only if we are marked as started 
        boolean inWiFiMeasurement = mWeFiStarted && hasStartTime ;
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, 
                    "Conclude Wi-Fi: start=" + mWiFiMeasurement.crTmLcl +
                    ",type=" + mWiFiMeasurement.sessType +
                    ",wefi started=" + mWeFiStarted + ",compute=" + computeWiFiDuration +
                    ",ignore=" + mIgnoreCurrentMeasurement);
        }
        // A measurement exists only if the service is started and HandleInternetFound stamped a
        // positive crTmLcl; otherwise it is discarded with a warning.
        if (inWiFiMeasurement)
        {
            // External sessions are never stored. They reuse the ignore flag, which is cleared
            // right away, so an abort or clock change pending for this measurement is consumed as
            // well.
            if (externalSession)
            {
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug(module, "Ignoring external session measurement");
                }
                mIgnoreCurrentMeasurement = true;
            }
            if (mIgnoreCurrentMeasurement)
            {
                mIgnoreCurrentMeasurement = false;
            }
            else
            {
                mWiFiMeasurement.provId = ProvisionId();
                
                // Example: crTmLcl 100,000 and a disconnect at 460,000 give a duration of 360,000
                // ms. When computeWiFiDuration is false, the duration keeps its initialized value.
                if (hasStartTime && computeWiFiDuration)
                {
                    mWiFiMeasurement.duration = notif.LocalTimeMsSince1970() - mWiFiMeasurement.crTmLcl ;
                }

                // Cell traffic is concluded just before logging and storing, so the measurement
                // carries the cell share of the same interval.
                ConcludeCellInWiFi();
                ConcludeWiFiMeasurementLog(notif) ;
                
                // Ignore returned value.
                // Just write it to log.
                int err = StoreWiFiMeasurement(notif) ;
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug(module, "StoreMeasurement returned " + err); 
                }
            }
        }
        else
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn(module, "Trying to conclude a Wi-Fi measurement when Wi-Fi measurement was not started. Ignoring.");
            }
        }
        
        // Restart the measurement anyway
        RestartWiFiMeasurement("Conclude"); 
    }

    private void ConcludeWiFiTraffic()
    {
        // Handle traffic only if it makes sense
        if (mWiFiSession.TrafficMakesSense())
        {
            // Reported Wi-Fi traffic is the session's unsent part plus mPrevTrafficWiFi, so 7,000
            // unsent rx plus 1,000 carried gives wifiRx 8,000. When the traffic was flagged as
            // unreliable, wifiRx and wifiTx are left untouched.
            Traffic wifiNotSentYet = mWiFiSession.NotSentYet();
            // Add previously accumulated traffic to returned amount
            long rx = wifiNotSentYet.mRx + mPrevTrafficWiFi.mRx;
            long tx = wifiNotSentYet.mTx + mPrevTrafficWiFi.mTx;
            
            mWiFiMeasurement.wifiRx = rx;
            mWiFiMeasurement.wifiTx = tx;
        }
    }
    
    private void ZeroWiFiTraffic()
    {
        // Called at the end of every connection, so the next measurement has no carry-over and a
        // cleared unreliable flag.
        mPrevTrafficWiFi.Zero();
        mWiFiSession.MarkAllAsSent();
        mWiFiSession.SetTrafficMakesSense(true);
    }
    
    private void ConcludeCellInWiFi()
    {
        Traffic totalCell = mCellSessionForWiFiMsr.GetTotal() ;
        // Cell traffic is reported only when the totals are non-negative, the Wi-Fi-period cell
        // session is reliable, and either cell is connected now or traffic was carried over from a
        // shutdown or CellOff. Example: 1,000 unsent rx plus 4,000 carried gives cellRx 5,000.
        // Otherwise -1 is stored for both directions.
        if (totalCell.mRx >= 0 && totalCell.mTx >= 0 && mCellSessionForWiFiMsr.TrafficMakesSense())
        {                
            Traffic prevCellTraffic = mPersist.getPrevCellTraffic();
            Traffic cellTraffic = new Traffic(mCellSessionForWiFiMsr.NotSentYet());
            if (mCellConnected || !prevCellTraffic.IsZero())
            {
                cellTraffic.Add(prevCellTraffic);
                mWiFiMeasurement.cellRx = cellTraffic.mRx;
                mWiFiMeasurement.cellTx = cellTraffic.mTx;
            }
            else
            {
                mWiFiMeasurement.cellRx = -1;
                mWiFiMeasurement.cellTx = -1;
            }
        }
        else
        {
            mWiFiMeasurement.cellRx = -1;
            mWiFiMeasurement.cellTx = -1;
        }
        
        // A negative connDev means the peer list failed or had duplicates, so the mask is cleared.
        if (mWiFiMeasurement.connDev < 0)
        {
            mWiFiMeasurement.connDevMask = 0;
        }
        
        // The carry-over is zeroed and the session marked as sent in every branch, so cell traffic
        // from a -1 case is not reported later.
        mPersist.ZeroPrevCellTraffic();
        mCellSessionForWiFiMsr.MarkAllAsSent();
    }

    private void ConcludeWiFiMeasurementLog(BaseNotif notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, 
                    "ConcludeMeasurement: ignore=" + mIgnoreCurrentMeasurement + 
                    ", sessType=" + mWiFiMeasurement.sessType + ", t=" + mWiFiMeasurement.crTmLcl);
        }
        LogMeasurementTraffic("WiFi", mWiFiSession, mPrevTrafficWiFi);
        LogMeasurementTraffic("Cell", mCellSessionForWiFiMsr, mPersist.getPrevCellTraffic());
    }

    private static void LogMeasurementTraffic(String title, LayerTwoConn session, Traffic prev)
    {
        // Debug output only: prints the totals, the unsent part, the carry-over, and their sum,
        // which is what a conclusion would report.
        if (WfLog.mLevel >= 4) { WfLog.Debug(module, title + ": "); }

        Traffic notSentYet = session.NotSentYet();
        Traffic report = new Traffic(notSentYet);
        report.Add(prev);
        LogTraffic("  Total  ", session.GetTotal()) ;
        LogTraffic("  NotSent", notSentYet) ;
        LogTraffic("  Prev   ", prev) ;
        LogTraffic("  Report ", report) ;
    }
    
    private static void LogTraffic(String title, Traffic traffic)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, title + " Rx=" + traffic.mRx + ", Tx=" + traffic.mTx);
        }
    }

    private void ConcludeCellMeasurementLog(BaseNotif notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, 
                    "ConcludeCellMeasurement: ignore=" + mIgnoreCurrentMeasurement + 
                    ", t=" + mWiFiMeasurement.crTmLcl);
        }

        Traffic zeroTraffic = new Traffic(0,0) ;
        LogMeasurementTraffic("Cell", mCellSession, zeroTraffic);
    }

    private int ProvisionId()
    {
        // Picks the file id of the PROV cache file with the largest server timestamp. Ties keep
        // the earlier item, and -1 is returned when there is no provider, no files, or no
        // timestamp above -1.
        int fileId = -1 ;
        long timestamp = -1 ;
        if (mCacheDataProvider != null)
        {
            ArrayList<BehaviorCacheFileDataItf> lst = mCacheDataProvider.BehaviorCacheDataProvider_GetCacheFiles("PROV") ;
            BehaviorCacheFileDataItf item ;
            
            int size = lst.size() ;
            for (int i = 0 ; i < size ; i++)
            {
                item = lst.get(i) ;
                long itemTimestamp = item.GetServerTimestamp() ;
                if (itemTimestamp > timestamp)
                {
                    timestamp = itemTimestamp ;
                    fileId = item.GetFileId() ;
                }
            }
        }
        return fileId ;
    }
    
    private int StoreWiFiMeasurement(BaseNotif notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "Store Wi-Fi measurement: report=" + mSendingReport + ", numStore= " + mStorage.NumItems() + 
                    ", numPending=" + mPendingItems.NumItems() + ", max=" + mMaxItems);
        }

        int err;
        int numItems = mStorage.NumItems() + mPendingItems.NumItems();
        // Example with mMaxItems 1000: at 998 items the measurement is stored as item 999. At 999
        // it is dropped and a limit-exceeded event takes the last slot; at 1000 or more it is
        // dropped silently. The result is 0 in every drop case.
        if (numItems >= mMaxItems - 1) // 1 is reserved for the limit-exceeded event
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn(module, "Cannot store measurement, limit exceeded.");
            }
            if (numItems == mMaxItems - 1)
            {
                OnFileLimitExceeded(notif);
            }
            err = 0;
        }
        else if (mSendingReport)
        {
            // If we are currently sending a report, need to record to seperate location
            err = mPendingItems.Add(mWiFiMeasurement);
        }
        else
        {
            err = mStorage.StartTransaction();
            if (err == 0)
            {
                err = mStorage.Add(mWiFiMeasurement);
                if (err == 0)
                {
                    mStorage.CommitTransaction();
                }
                else
                {
                    mStorage.Rollback();
                }
            }
            if (err != 0 && WfLog.mLevel >= 1)
            {
                WfLog.Err(module, "Failed to store measurement: " + err);
            }
        }
        return err;
    }
    
    private void OnFileLimitExceeded(BaseNotif notif)
    {
        // Records when the limit was reached, for the recovery event's duration. StoreEvent
        // accepts this event at a count of mMaxItems - 1 because of its record type.
        InitEvent(notif, TRecType.RTP_FILE_LIMIT_EXCEEDED) ;
        mPersist.setLastLimitExceededMs(notif.LocalTimeMsSince1970());
        StoreEvent(notif);
    }
    
    private int StoreCellMeasurement(BaseNotif notif)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "Store cell measurement: report=" + mSendingReport + ", numStore= " + mStorage.NumItems() + 
                    ", numPending=" + mPendingItems.NumItems() + ", max=" + mMaxItems);
        }

        int err;
        // Same limit rule and storage path as StoreWiFiMeasurement, applied to the cell
        // measurement.
        int numItems = mStorage.NumItems() + mPendingItems.NumItems();
        if (numItems >= mMaxItems - 1) // 1 is reserved for the limit-exceeded event
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn(module, "Cannot store cell measurement, limit exceeded.");
            }
            if (numItems == mMaxItems - 1)
            {
                OnFileLimitExceeded(notif);
            }
            err = 0;
        }
        else if (mSendingReport)
        {
            // If we are currently sending a report, need to record to seperate location
            err = mPendingItems.Add(mCellMeasurement);
        }
        else
        {
            err = mStorage.StartTransaction();
            if (err == 0)
            {
                err = mStorage.Add(mCellMeasurement);
                if (err == 0)
                {
                    mStorage.CommitTransaction();
                }
                else
                {
                    mStorage.Rollback();
                }
            }
            if (err != 0 && WfLog.mLevel >= 1)
            {
                WfLog.Err(module, "Failed to store cell measurement: " + err);
            }
        }
        return err;
    }
    
    /** start collecting data for Wi-Fi measurement */
	private int RestartWiFiMeasurement(String reason)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "Restarting Wi-Fi measurement: " + reason) ;
        }
		// Always returns 0; every caller ignores the result.
		mWiFiMeasurement.Initialize() ;
	    return 0 ;
	}
    
    /** start collecting data for cell measurement */
	private int RestartCellMeasurement(String reason)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug(module, "Restarting cellular easurement: " + reason) ;
        }
		mCellMeasurement.Initialize() ;
	    return 0 ;
	}
	
    private void ConcludeCellMeasurement(BaseNotif notif) 
    {
    	// The cell session is marked as sent and its reliability flag restored whether or not a
    	// measurement was stored, so traffic up to now is never reported twice.
    	String restartReason = DoConcludeCellMeasurement(notif) ;
    	mCellSession.MarkAllAsSent();
        mCellSession.SetTrafficMakesSense(true);
    	RestartCellMeasurement(restartReason);
    }
    
    
    private String DoConcludeCellMeasurement(BaseNotif notif) 
    {
        // cnu is copied even when no cell measurement is open.
        mCellMeasurement.cnu = mPersist.getCnu();

        boolean inCellMeasurement = InCellMeasurement();

        // Store measurement only if we are marked as started 
        if (!inCellMeasurement)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn(module, "Trying to conclude cell measurement, when cell measurement was not started. Ignoring.");
            }
            
            return "Conclude while not started" ;
        }

        // The shared ignore flag is consumed here even if it was set with a Wi-Fi measurement in
        // mind.
        if (mIgnoreCurrentMeasurement)
        {
            mIgnoreCurrentMeasurement = false;
        }
        else
        {
            mCellMeasurement.provId = ProvisionId();
            // The duration runs from CellNetworkConnected to this notification; for example,
            // 200,000 to 500,000 gives 300,000 ms.
            mCellMeasurement.duration = notif.LocalTimeMsSince1970() - mCellMeasurement.crTmLcl ;
            // Unreliable traffic leaves cellRx and cellTx with their initialized values.
            if (mCellSession.TrafficMakesSense())
            {
                Traffic notSentYet = mCellSession.NotSentYet();
                mCellMeasurement.cellRx = notSentYet.mRx ;
                mCellMeasurement.cellTx = notSentYet.mTx ;
            }
            
            ConcludeCellMeasurementLog(notif);
            
            // Ignore returned value.
            // Just write it to log.
            int err = StoreCellMeasurement(notif) ;
            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(module, "StoreCellMeasurement returned " + err);
            }
        }
        // Both return strings only feed the restart log message.
        return "Concluded" ;
    }
    
    private boolean BigTimeGapChange(long gapChangeMs)
    {
        // The absolute size of the change is compared, so a 700,000 ms jump in either direction
        // counts as big, while exactly 600,000 does not.
        gapChangeMs = gapChangeMs < 0 ? - gapChangeMs : gapChangeMs; 
        return gapChangeMs > bigTimeChangeMs;
    }
    
    private boolean InCellMeasurement()
    {
    	// A cell measurement counts as open only when CellNetworkConnected has stamped a positive
    	// crTmLcl.
    	return (mCellMeasurement.crTmLcl > 0) ;
    }
}
