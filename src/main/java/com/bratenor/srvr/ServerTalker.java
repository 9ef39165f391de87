/*
 * Runs a client's conversation with a Hessian server as a chain of packets: access, then register
 * or connect, then behavior or topology. DecideHessianPacket picks each packet from the last one
 * that succeeded. Each packet gets a handler, is sent through a newly allocated Hessian client,
 * and is guarded by a timer. Server responses, timer expiries and config changes come back through
 * the observer interfaces, mostly serialized on mLocker. A failure leads to an immediate retry, a
 * delayed retry, or a final result, and a topology success schedules the next periodic
 * conversation. Create must be used, because Load reads the config, registers for changes and
 * obtains the time factory that StartTalking relies on.
 */
package com.bratenor.srvr;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.cache.CommunityCacheItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.conf.wrap.WfConfidentialConfigItf;
import com.bratenor.conf.wrap.WfConfigWrapper;
import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.conf.wrap.WfDefaultServerConfigItf;
import com.bratenor.conf.wrap.WfGlobalConfigItf;
import com.bratenor.conf.wrap.WfRuntimeConfigItf;
import com.bratenor.core.AccessPointItf;
import com.bratenor.core.ApMgrItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.impl.ApMgr;
import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.dtct.ServiceDetectorItf;
import com.bratenor.hessian.THesResult;
import com.bratenor.hessian.WfHesClientItf;
import com.bratenor.hessian.WfHesFactoryItf;
import com.bratenor.hessian.WfHesGlobals;
import com.bratenor.hessian.WfHesResponseHandlerItf;
import com.bratenor.logger.WfLog;
import com.bratenor.srvr.hand.AccessHandler;
import com.bratenor.srvr.hand.AccessHandlerClientItf;
import com.bratenor.srvr.hand.BehaviorHandler;
import com.bratenor.srvr.hand.BehaviorHandlerClientItf;
import com.bratenor.srvr.hand.ConnectHandler;
import com.bratenor.srvr.hand.ConnectHandlerClientItf;
import com.bratenor.srvr.hand.HessianHandlerItf;
import com.bratenor.srvr.hand.RegisterHandler;
import com.bratenor.srvr.hand.RegisterHandlerClientItf;
import com.bratenor.srvr.hand.TopologyHandler;
import com.bratenor.srvr.hand.TopologyHandlerClientItf;
import com.bratenor.thrd.CriticalLocker;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;

import wefi.cl.AddressRes;
import wefi.cl.LocationRes;
import wefi.cl.PublicInfoRes;

public class ServerTalker implements ServerTalkerItf, WfHesResponseHandlerItf, WfTimerObserverItf, AccessHandlerClientItf, ConnectHandlerClientItf, RegisterHandlerClientItf,
		BehaviorHandlerClientItf, TopologyHandlerClientItf, WfConfigObserverItf 

{
	/**
	 * StartTimer gets the smaller of this value and the time left in the whole conversation, as
	 * computed in LaunchRequest.
	 */
	private static final long mSinglePacketTimeout = 30 * 1000; // milliseconds for sending one packet
	/**
	 * The budget restarts on StartTalking, on each timeout retry, and on each timer-driven restart
	 * in Timer_OnTime.
	 */
	private static final long mTotalConversationTime = 60 * 1000; // milliseconds for the whole conversation with the server
	/**
	 * HandleGeneralFailure uses the rapid delay while mNumFailures is 1 or 2, and the lazy delay
	 * from the third failure on.
	 */
	private static final int mMaxRapidRetransmits = 2;
	private static final long mRapidRetransmitDelay = 10 * 1000;
	private static final long mLazyRetransmitDelay = 60 * 1000;
	/**
	 * Floor that SetPeriodicIntervalMilli applies to every configured periodic interval.
	 */
	private static final long mMinPeriodicIntervalMilli = 10*1000;
	private static final String mModule = "ServerTalker";
	/**
	 * CNU for guest talking, and the value mTmpCnu returns to after an invalidation, a final
	 * result or a successful connect.
	 */
	private static final long mGuestCnu = -1L;
	
	/**
	 * IDLE means no conversation; SENDING means a Hessian client has an outstanding request;
	 * RETRANSMIT means a timer with null context is pending before the next attempt.
	 */
	enum TServerTalkerState {
		STS_IDLE,
		STS_SENDING,
		STS_RETRANSMIT
	}

	private ServerTalkerObserverItf mObserver;

	private ServerTalkerDataSupplierItf mDataSupplier;
	private WfConfigItf mConfig;
	private ApMgrItf mApMgr;
	private Object mPlatformSpecific;
	private CommunityCacheItf mCommunityCache;

	/**
	 * Cleared by InvalidateSession, set by HandlerBase_OnNewSessionId, and passed to each
	 * handler's InitRequest.
	 */
	private String mHessianSessionId;		// hessian holds the session id and uses it to 
											// identify subsequent calls

	private long mCnc;
	private Bssid mLastBssid; 		// BSSID of the access point connected when the last packet was decided

	private long mStartTime; 				// server talker requires that the whole back-and forth
						 										// conversation (talk to server and get response)
								 										// will run within a given time frame, or abort it
	private long mTmpCnu;
	
	
	/**
	 * Endpoint from the access response; when the host is null or empty, BuildUrl falls back to
	 * mDefaultUrl.
	 */
	private String mHost;
	private int mPort;
	private int mEncryptedPort;
	private String mPath;

	private String mDefaultUrl;

	private BehaviorMgrItf mBehaviorMgr;
	private ServiceDetectorItf mServiceDetector;

	/**
	 * Identifies the single outstanding request; GetHandler ignores responses and timer expiries
	 * whose context id differs from this one.
	 */
	private HessianHandlerContext mHandlerContext;   
	private WfHesClientItf mHessianClient;

	private WfTimerItf mTimer; 						// synchronize various events in time,  or timeout ongoing ones
	private THessianPacket mCurrentPacket; 	// the packet that is currently talked to the server
	private THessianPacket mLastSuccessPacket; 	// this decides what to send to the server in a series of requests
	private TimeFactoryItf mTimeFactory;

	private CriticalLocker mLocker;
	/**
	 * Counts failures since StartTalking; successes do not reset it, so later failures stay on the
	 * lazy delay.
	 */
	private int mNumFailures;
	private TServerTalkerState mState;

	/**
	 * Delay between a topology success and the next conversation; SetPeriodicIntervalMilli keeps
	 * it at 10 s or more.
	 */
	private long mPeriodicIntervalMilli;

	/**
	 * Runs Load after construction; if Load throws, no instance is returned.
	 */
	public static ServerTalker Create(ServerTalkerObserverItf observer,
								 ServerTalkerDataSupplierItf dataSupplier, 
								 WfConfigItf config, 
								 BehaviorMgrItf behaviorMgr,
								 ServiceDetectorItf serviceDetector,
								 CommunityCacheItf comCache) throws WfException
	{
		ServerTalker self = new ServerTalker(observer, dataSupplier, config, behaviorMgr, serviceDetector, comCache);
		self.Load();

		return self;
	}

	/**
	 * Only sets defaults; mTimeFactory stays null until Load runs.
	 */
	private ServerTalker(ServerTalkerObserverItf observer, ServerTalkerDataSupplierItf dataSupplier, 
						 WfConfigItf config, 
						 BehaviorMgrItf behaviorMgr,
						 ServiceDetectorItf serviceDetector,
						 CommunityCacheItf comCache) {
		mObserver = observer;
		mPlatformSpecific = null;
		mDataSupplier = dataSupplier;
		mConfig = config;
		mApMgr = null;
		mCommunityCache = comCache;
		mHessianSessionId = null;
		mCnc = 0;
		mLastBssid = null;				// if null, no Wifi during last connect 
		mStartTime = 0;
		mTmpCnu = mGuestCnu;

		mHost = null;
		mPort = 0;
		mEncryptedPort = 0;
		mPath = null;

		mDefaultUrl = null;

		mBehaviorMgr = behaviorMgr;
		mServiceDetector = serviceDetector;
		
		mHandlerContext = null;
		mHessianClient = null;
		
		mTimer = null;
		mCurrentPacket = THessianPacket.HPT_NONE;
		mLastSuccessPacket = THessianPacket.HPT_NONE; // no Hessian pakcet has been successfully sent after start conversation

		mTimeFactory = null;

		mLocker = CriticalLocker.Create();
		mNumFailures = 0;
		mState = TServerTalkerState.STS_IDLE;

		mPeriodicIntervalMilli = 0;
	}
	

	// Implementation

	public void SetApMgr(ApMgrItf apMgrIfc) {
		// The manager is cast to ApMgr here, and InitializeRequest later casts it to
		// ApMgrInternalItf. This must be called before talking, since DecideHessianPacket
		// dereferences mApMgr.
		mApMgr = (ApMgr)apMgrIfc;
	}

	/**
	 * Restarts from scratch: after the invalidation mLastSuccessPacket is HPT_NONE, so the first
	 * packet is ACCESS. Retries are then handled internally.
	 */
	public void StartTalking(long cnu, Object platformSpecific) throws WfException {
		synchronized(mLocker) {
			// Zero is rejected; guests use the -1 CNU instead.
			if (cnu == 0) {
				throw new WfException("Cannot start talking with CNU 0");
			}

			if (WfLog.mLevel>=3) {
				WfLog.Info(mModule,"ServerTalker: Start Talking. State = " + mState);
			}

			// Stops any outstanding client or pending timer without sending STR_CANCELLED to the
			// observer.
			DoCancel(false); // If ongoing, cancel it (do not notify client)
			
			mNumFailures = 0;
			mPlatformSpecific = platformSpecific;
			ResetConversationStartTime(); // the server talking is limited in time, at the end of which it reports back to client either success or failure
									
			// Must come before mTmpCnu is set, because InvalidateSession resets mTmpCnu to the
			// guest value.
			InvalidateSessionWithoutNotifying();
			
			// CNU reported with the connect result
			mTmpCnu = cnu;
				
			// Retries on failure are handled internally, similarly to what happens
			// when starting a talk periodically
			StartNextRequest();
		}
	}
	
	public void StartTalkingUsingDefaultUser(Object platformSpecific) throws WfException {
		StartTalking(mGuestCnu, platformSpecific);
	}

	/**
	 * Unlike StartTalking's internal cancel, this reports STR_CANCELLED, but only when a
	 * conversation was in progress.
	 */
	public void Cancel() {
		synchronized(mLocker) {
			DoCancel(true);
		}
	}

	/**
	 * Depends on mTimeFactory, which Load sets.
	 */
	private void ResetConversationStartTime() {
		mStartTime = mTimeFactory.LocalTime();
	}

	/**
	 * Does nothing when idle. In RETRANSMIT only the timer is cancelled. In SENDING the client is
	 * also cancelled and the context dropped, so a late response fails GetHandler.
	 */
	private void DoCancel(boolean doReport) {
		if (IsInProgress()) {
			if (WfLog.mLevel>=3) {
				WfLog.Info(mModule, "Cancelling talking with server");
			}

			CancelTimer();

			if (mState == TServerTalkerState.STS_SENDING) {
				if (null != mHessianClient) {
					mHessianClient.Cancel();
					mHessianClient = null;
					NullifyHandlerContext();
				}
			}

			InvalidateSessionWithoutNotifying(); // do not notify but silently invalidate session when not in progress
			HandleFinalResult(TServerTalkerResult.STR_CANCELLED, doReport);
		}
	}

	/**
	 * The finally block closes the runtime config even when reading it throws. The default URL and
	 * time factory are set only when everything before them succeeds.
	 */
	private void Load() throws WfException {
		WfConfigWrapper conf = WfConfigWrapper.Create(mConfig);
		WfRuntimeConfigItf runtime = null;

		ReloadCnc();

		try {
			runtime = conf.GetRuntimeConfig();
			runtime.Open();

			String st=ServerTalkerIntervalPath();
			String de=DefaultServerPath();
			mConfig.AddObserver(st, this);
			mConfig.AddObserver(de, this);

			SetPeriodicIntervalMilli(runtime.GetServerTalkIntervalMilli());
		} finally {
			Close(runtime);
		}
		
		BuildDefaultUrl();

		mTimeFactory = TimeGlobals.GetFactory();
	}


	/**
	 * Yields "/wefi/runtime/server_talk_interval"; HandlePreferenceValue matches it by its last
	 * segment.
	 */
	private static String ServerTalkerIntervalPath() {
		StringBuilder sb=new StringBuilder("/wefi/runtime");
		sb.append("/").append("server_talk_interval");
		String s=sb.toString();
		return s;
	}

	/**
	 * Yields "/wefi/general/default_server"; HandlePreferenceValue matches any path starting with
	 * it.
	 */
	private static String DefaultServerPath() {
		StringBuilder sb=new StringBuilder("/wefi/general");
		sb.append("/").append("default_server");
		String s=sb.toString();
		return s;
	}

	/**
	 * The confidential config is closed even when opening or reading it throws.
	 */
	private void ReloadCnc() throws WfException {
		WfConfidentialConfigItf config=null;
		try {
			WfConfigWrapper conf = WfConfigWrapper.Create(mConfig);
			config = conf.GetConfidentialConfig();
			config.Open();
			mCnc = config.GetCnc();
		} finally {
			CloseKey(config);
		}
	}

	/**
	 * Maps the last success to the next packet: NONE→ACCESS, ACCESS→REGISTER if mCnc is 0 else
	 * CONNECT, REGISTER→CONNECT, CONNECT→BEHAVIOR if a report is pending else TOPOLOGY. After
	 * TOPOLOGY or BEHAVIOR it sends CONNECT if the connection changed, else TOPOLOGY. It returns
	 * NONE with neither an AP nor a cell, which InitializeRequest rejects.
	 */
	private THessianPacket DecideHessianPacket() throws WfException {

		Bssid bssid=null;

		Bssid prev=mLastBssid;

		AccessPointItf ap = mApMgr.GetConnectedAccessPoint();

		WfCellItf cell=null;
		
		// On a cell connection bssid stays null, so mLastBssid records null for the next change
		// check.
		if (null == ap) {
			WfCellMgrItf cellMgr=CoreFactory.GetCellMgr();
			cell = cellMgr.GetConnectedCell();
			if (null==cell) {
				if (WfLog.mLevel>=2)
				{
					WfLog.Warn(mModule,"Hessian requested while not connencted");
				}

				return THessianPacket.HPT_NONE;
			}
		}	
		else {
			bssid = ap.GetBssid();
		}

		// Update current location:
		mLastBssid = bssid;

		THessianPacket packet;
		
		switch (mLastSuccessPacket) {
		
		case HPT_NONE: // this signifies a restart of a session, so talk must begin with access
			packet = THessianPacket.HPT_ACCESS;
			break;
			
		case HPT_ACCESS: // immediately after access it will be Register (if no CNC) or connect
			packet =  ( (mCnc == 0) ? THessianPacket.HPT_REGISTER : THessianPacket.HPT_CONNECT );
			break;
			
		case HPT_REGISTER: // than it immediately needs to be connect
			packet = THessianPacket.HPT_CONNECT;
			break;
			
		case HPT_CONNECT: // immediately after connect it naturally will be behavior (if there is) or topology  
			if (mBehaviorMgr != null && mBehaviorMgr.HasReport())
				packet = THessianPacket.HPT_BEHAVIOR;
			else
				packet = THessianPacket.HPT_TOPOLOGY;
			break;
			
		case HPT_TOPOLOGY:	 // than only if changed we switch to connect instead of topology
		case HPT_BEHAVIOR:
			if (IsConnectionChanged(prev, bssid, cell))
				packet = THessianPacket.HPT_CONNECT;
			else 
				packet = THessianPacket.HPT_TOPOLOGY;
			break;
			
		default:
			throw new WfException("Unknown last request: " + mLastSuccessPacket);
		}
		
		return packet;
	}

	private boolean IsConnectionChanged(Bssid prevBssid, Bssid currBssid, WfCellItf cell) {
		// On a cell, the connection changed if the previous one was Wi-Fi (prev non-null). On
		// Wi-Fi, it changed only if prev is non-null and differs. For example, prev A and curr B
		// gives true, while prev null and curr A gives false.
		return cell!=null?(prevBssid!=null):(prevBssid==null?false:(!currBssid.equals(prevBssid)));
	}

	private void InvalidateSessionAndNotify() {
		InvalidateSession(true);
	}

	private void InvalidateSessionWithoutNotifying() {
		InvalidateSession(false);
	}

	/**
	 * Resetting to HPT_NONE forces the next packet to be ACCESS. The observer is notified only
	 * when a session id existed and notifySessionExpired is set.
	 */
	private void InvalidateSession(boolean notifySessionExpired) {
		boolean hadSession;
		hadSession = (mHessianSessionId != null);

		mLastSuccessPacket = THessianPacket.HPT_NONE;
		mHessianSessionId = null;
		mTmpCnu = mGuestCnu;

		if (hadSession) {
			if (notifySessionExpired) {
				ReportProgress(TServerTalkerProgress.STP_SESSION_EXPIRED);
			}
		}
	}


	private void StartNextRequest() throws WfException
	{
		HessianHandlerContext handlerContext = InitializeRequest();
		LaunchRequest(handlerContext);
	}

	/**
	 * A throw becomes a reported STR_INTERNAL_ERROR final result, which leaves the state IDLE.
	 */
	private void StartNextRequestNoThrow() {
		boolean started=true;
		try {
			StartNextRequest();
		}
		catch (WfException e) {
		  if (WfLog.mLevel>=1) {
			  WfLog.Err(mModule,"Failed to start next request: " + e.getMessage());
		  }
		  started = false;
		}

		if (!started) {
			HandleFinalResult(TServerTalkerResult.STR_INTERNAL_ERROR, true);
		}
	}

	/**
	 * mCurrentPacket is set here and later read by HandleFailure to tell connect failures apart
	 * and by HandleResponse to record the success.
	 */
	private HessianHandlerContext InitializeRequest() throws WfException {
		mCurrentPacket = DecideHessianPacket();

		if (WfLog.mLevel>=4) {
			WfLog.Debug(mModule,"=== Initializing server request: " + mCurrentPacket);
		}

		HessianHandlerItf handlerItf; 

		switch (mCurrentPacket) {
		case HPT_ACCESS:
			// Clearing the host makes BuildUrl send ACCESS to the default URL;
			// AccessHandler_OnResults then sets the host for the later packets.
			mHost = ""; 
			handlerItf = AccessHandler.Create(mDataSupplier, this);
			break;
		case HPT_REGISTER:
			handlerItf = RegisterHandler.Create(mDataSupplier, this);
			break;
		case HPT_CONNECT:
			handlerItf = ConnectHandler.Create(mDataSupplier,  mObserver, mApMgr, this, mServiceDetector, mConfig, mBehaviorMgr, mCnc, mTmpCnu);
			break;
		case HPT_TOPOLOGY: {
				 ApMgrInternalItf apMgrItf = (ApMgrInternalItf)mApMgr;
				 handlerItf = TopologyHandler.Create(mDataSupplier, apMgrItf, this, mCommunityCache);
			 }
			 break;
		case HPT_BEHAVIOR:
			 handlerItf = BehaviorHandler.Create(mBehaviorMgr, this);
			 break;
		// Reached when DecideHessianPacket returned HPT_NONE because nothing is connected.
		default:
			if (WfLog.mLevel>=1) {
				WfLog.Err(mModule,"Unknown Hessian packet: " + mCurrentPacket);
			}
			InvalidateSessionAndNotify();
			throw new WfException("Unknown Hessian packet");
	    }

		// The session id is null on the first packet after an invalidation.
		handlerItf.InitRequest(mDataSupplier, mHessianSessionId);

		return CreateHandlerContext(handlerItf);
	}


	// WfHesResponseHandlerItf

	public void OnHessianResponse(WfHesClientItf client, THesResult result, Object response, Object context) {
		synchronized(mLocker) {
			HessianHandlerItf handlerItf = GetHandler(context);
			if (null != handlerItf) {
				NullifyHandlerContext();
				CancelTimer();

				mHessianClient = null;

				if (result != THesResult.WF_HES_OK)
					HandleHessianFailure(result);
				else
					HandleResponse(handlerItf, response);
			}
		}
	}

	/**
	 * A null response, a handler WfException, or a ClassCastException counts as a failure; the
	 * "Session expired" message maps to STP_SESSION_EXPIRED. On success, a TOPOLOGY packet ends
	 * the conversation and schedules the next one, and any other packet chains straight into the
	 * next request.
	 */
	private void HandleResponse(HessianHandlerItf handlerItf, Object response) {
		String errorString = null;
		TServerTalkerProgress failureReport = TServerTalkerProgress.STP_LAST_PACKET_FAILED;

		try {
			if (null == response) {
				errorString = "Server returned NULL";
			} else {
				handlerItf.HandleResponse(response);
			}
		} catch (WfException e) {
			if (WfLog.mLevel>=1) {
				WfLog.Err(mModule,e.getMessage());
			}
			errorString = e.getMessage();
			if ("Session expired".equals(e.getMessage())) {
				failureReport = TServerTalkerProgress.STP_SESSION_EXPIRED;
			}
		}
		catch (ClassCastException e) {
			if (WfLog.mLevel>=1) {
				WfLog.Err(mModule,"Got unexpected response from server: Cast exception says:" + e.toString());
			}
			errorString = "Unexpected server response";
		}

		if (null==errorString) {
			mLastSuccessPacket = mCurrentPacket;
			if (mCurrentPacket == THessianPacket.HPT_TOPOLOGY) {
				ReportProgress(TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED);

				// The observer may cancel during the progress callback, so scheduling happens only
				// if the conversation is still active.
				if (IsInProgress()) {
					SchedNextConversation();
				}
			}
			else {
				StartNextRequestNoThrow();
			}
		}
		else {
			if (WfLog.mLevel>=2) {
				WfLog.Warn(mModule,"Hessian response has a problem: " + errorString);
			}
			HandleFailure(false, failureReport);
		}
	}

	private void SchedNextConversation() {
		SchedRetransmission(mPeriodicIntervalMilli);
	}


	/**
	 * The null context tells Timer_OnTime to restart. The state becomes RETRANSMIT only after the
	 * timer has started.
	 */
	private void SchedRetransmission(long delayMilli) {
		HessianHandlerContext nullHandler = null;

		try {
			StartTimer(delayMilli, nullHandler);
			mState = TServerTalkerState.STS_RETRANSMIT;
		}
		catch (WfException e) {
			if (WfLog.mLevel>=2) {
				WfLog.Warn(mModule,"Failed to start timer");
			}
			HandleFinalResult(TServerTalkerResult.STR_INTERNAL_ERROR, true);
		}
	}
	
	private void HandleHessianFailure(THesResult result) {
		if (WfLog.mLevel>=2) {
			WfLog.Warn(mModule,"Hessian failure. Packet=" + mCurrentPacket + ",result=" + result);
		}
		// Only WF_HES_TIMEOUT counts as a timeout; every other result takes the delayed-retry
		// path.
		HandleFailure(result == THesResult.WF_HES_TIMEOUT, TServerTalkerProgress.STP_LAST_PACKET_FAILED);
	}
	
	// failure can be either timeout or not

	private void HandleFailure(boolean isTimeout, TServerTalkerProgress progressReport) {
		mNumFailures++;

		if (progressReport == TServerTalkerProgress.STP_SESSION_EXPIRED) {
			InvalidateSessionAndNotify();
		}
		else {
			ReportProgress(progressReport);
		}

		// If connect fails in a way that does not result in a timeout (e.g. server returns error)
		// we must tell client that connection failed

		if (mCurrentPacket == THessianPacket.HPT_CONNECT && !isTimeout) {
			InvalidateSessionAndNotify();
			ReportConnectResult(false, 0, mGuestCnu);
		}

		if (IsInProgress()) {
			if (isTimeout) {
				HandleTimeout();
			} else {
				HandleGeneralFailure();
			}
		}
	}

	/**
	 * Retries with no delay but with a fresh 60 s budget.
	 */
	private void HandleTimeout() {
		ResetConversationStartTime(); // the retry starts a new conversation time frame
					    		
		StartNextRequestNoThrow();
	}
	
	/**
	 * For example, failures 1 and 2 wait 10 s, and failure 3 and later wait 60 s.
	 */
	private void HandleGeneralFailure() {
		long delay;
		if (mNumFailures > mMaxRapidRetransmits)
			delay = mLazyRetransmitDelay;
		else
			delay = mRapidRetransmitDelay;

		SchedRetransmission(delay);
	}

	/**
	 * Time budget example: 45 s into the conversation, 15 s are left, so the timer is set to 15 s
	 * and the client timeout to 18 s.
	 */
	private void LaunchRequest(HessianHandlerContext handlerContext) throws WfException {
		WfHesFactoryItf hessianFactory = WfHesGlobals.GetFactory();
		mHessianClient = hessianFactory.AllocateHessianClient();

		HessianHandlerItf handlerItf = handlerContext.Handler();
		
		// A single packet may not take longer than the time left for the conversation
		long convTimeLeft = TimeLeftForConversation();
		long timeout;
		
		if (mSinglePacketTimeout < convTimeLeft)
			timeout = mSinglePacketTimeout;
		else
			timeout = convTimeLeft;
	
		String method = handlerItf.GetMethodName();
		Object request = handlerItf.GetGenericRequest();
		Object context = handlerContext.ToContext();

		String url = BuildUrl();

		if (WfLog.mLevel>=3) {
			WfLog.Info(mModule,"Sending "+handlerItf.GetMethodName()+"("+url+")");
		}

		// The Hessian client gets a longer timeout than our own timer
		long timeoutMilli = 6 * timeout / 5;

		// Because the client timeout is 6/5 of the timer, the timer normally fires first and the
		// failure is handled as a timeout in Timer_OnTime.
		mHessianClient.Send(url, method, request, this, timeoutMilli, mPlatformSpecific, context);
		mState = TServerTalkerState.STS_SENDING;

		if (WfLog.mLevel>=3) {
			WfLog.Info(mModule,"Sent " + handlerItf.GetMethodName());
		}

		ReportProgress(handlerItf.ProgressReportCode());

		// The progress callback may have cancelled the conversation, so the guard timer is started
		// only if it is still active.
		if (IsInProgress()) {
			StartTimer(timeout, handlerContext);
		}
	}
	
	/**
	 * The host from the access response wins over the default URL. SSL is used when the encrypted
	 * port is 1..65535, and that port is then used instead of mPort.
	 */
	private String BuildUrl() {
		String s;
		
		if (mHost==null || mHost.length()==0)
			s = mDefaultUrl;
		else {
			boolean isSsl = (mEncryptedPort > 0 && mEncryptedPort <= 65535);
			s = BuildUrl(isSsl, mHost, mPath, isSsl?mEncryptedPort:mPort);
		}

		return s;
	}

	/**
	 * Both config nodes are closed in finally. This locks on this rather than mLocker.
	 */
	private void BuildDefaultUrl() throws WfException {
		WfConfigWrapper wrapper = WfConfigWrapper.Create(mConfig);
		WfGlobalConfigItf globalConfig = null;
		WfDefaultServerConfigItf defaultServer=null;

		try {
			globalConfig = wrapper.GetGlobalConfig();
			globalConfig.Open();
			defaultServer = globalConfig.GetDefaultServer();
			defaultServer.Open();

			String defaultHost = defaultServer.GetHost();
			String defaultPath = defaultServer.GetPath();
			int defaultPort = defaultServer.GetPort();
			synchronized(this) {
				mDefaultUrl = BuildUrl(false, defaultHost, defaultPath, defaultPort);
			}
		} finally {
			Close(defaultServer, globalConfig);
		}
	}

	private static String BuildUrl(boolean isSsl, String host, String path, int port) {
		StringBuilder sb = new StringBuilder();
		sb.append("http");
		if (isSsl) {
			sb.append('s');
		}
		sb.append("://");

		sb.append(host);

		boolean nonStandardPort=false;
		if (port > 0 && port <= 65535) {
			if (isSsl) {
				nonStandardPort = (port!=443);
			}
			else {
				nonStandardPort = (port!=80);
			}
		}

		if (nonStandardPort) {
			sb.append(':').append(port);
		}

		if (path != null && path.length() > 0) {
			if (path.charAt(0) != '/') {
				sb.append('/');
			}
			sb.append(path);
		}

		String s = sb.toString();
		return s;
	}


	/**
	 * Cancelling first keeps at most one timer alive; the context comes back as the argument to
	 * Timer_OnTime.
	 */
	private void StartTimer(long timeoutMilli, HessianHandlerContext handlerContext) throws WfException {
		CancelTimer();

		mTimer = mTimeFactory.CreateTimer();
		// The delay is narrowed to an int here, though the timer takes a long.
		mTimer.Start((int)timeoutMilli, this, handlerContext);
	}

	private void CancelTimer() {
		if (mTimer != null) {
			mTimer.Cancel();
			mTimer = null;
		}
	}

	/**
	 * Floors the result at 500 ms. For example, a start at 0 and now at 70 s gives -10 s, which
	 * becomes 500 ms.
	 */
	private long TimeLeftForConversation() {
		long localTimeNow = mTimeFactory.LocalTime();
		long timeElapsed = localTimeNow - mStartTime;
		long timeLeft = mTotalConversationTime - timeElapsed;
		
		if (timeLeft<500) {
			timeLeft = 500;
		}
		return timeLeft;
	}


	/**
	 * A null context is a periodic or retry restart. A non-null context is a packet guard, and it
	 * acts only if no response has already consumed that context.
	 */
	public void Timer_OnTime(Object context) {
		synchronized (mLocker) {
			// Check whether a retransmission is needed
			
			if (context==null) {
				// either a periodic interval has elapsed or we had a failure and try to retransmit
				
				ResetConversationStartTime();
					    		// a new conversation time frame starts at the retransmission attempt
				
				StartNextRequestNoThrow();
			}
			else if (!GotResultBefore(context)) {
				// Timeout !
				
				NullifyHandlerContext();
				
				if (WfLog.mLevel>=2) {
					WfLog.Warn(mModule,"Timeout on Hessian request");
				}

				// The context was already dropped, so even if the client still calls back,
				// OnHessianResponse ignores it.
				if (mHessianClient != null) {
					mHessianClient.Cancel(); // need to cancel the ongoing client to abort it
					mHessianClient=null;
				}

				HandleFailure(true,TServerTalkerProgress.STP_LAST_PACKET_FAILED);
			}
		}
	}

	/**
	 * Locks on this, not mLocker, and notifies the observer only when the id actually changes; a
	 * null sessionId would throw.
	 */
	public void HandlerBase_OnNewSessionId(String sessionId) {
		synchronized (this) {
			if (!sessionId.equals(mHessianSessionId)) {
				mHessianSessionId = sessionId;

				if (null != mObserver) {
					mObserver.ServerTalker_OnNewSessionId(sessionId);
				}
			}
		}
	}

	/**
	 * The endpoint is used by BuildUrl for the rest of the session; delayUntilNextAccess is not
	 * used.
	 */
	public void AccessHandler_OnResults(String host, int port, int encryptedPort, String path, long delayUntilNextAccess) {
		synchronized (mLocker) {
			mHost = host;
			mPort = port;
			mEncryptedPort = encryptedPort;
			mPath = path;
		}
	}

	/**
	 * The server's network parameters are ignored; the static constants stay in force.
	 */
	public void ConnectHandler_OnNetworkConfig(int maxTopologySpots, int maxPacketRetries, int singlePacketTimeout, int wholeTransactionTimeout) {
	}

	/**
	 * mTmpCnu is read before being reset, so only the first successful connect after StartTalking
	 * reports that CNU and later connects report -1.
	 */
	public void ConnectHandler_OnSuccessfulConnect(TConnType connType, long cnr, AddressRes address, PublicInfoRes publicInfo, LocationRes location) {
		long cnu = mTmpCnu;
		synchronized (mLocker) {
			mTmpCnu = mGuestCnu;
		}
		ApMgrInternalItf apMgrItf = ((ApMgrInternalItf)mApMgr);
		apMgrItf.OnConnect(connType, cnr, address, publicInfo, location);
		ReportConnectResult(true, cnr, cnu);
	}
	
	/**
	 * Writes to config only when the value differs and auto-update is enabled.
	 * mPeriodicIntervalMilli is not set here; it changes only through the config observer
	 * registered in Load. Errors are logged only.
	 */
	public void ConnectHandler_OnTopologyInterval(int milliSeconds) {
		WfConfigWrapper conf = WfConfigWrapper.Create(mConfig);
		WfRuntimeConfigItf runtime=null;
		try {
			runtime = conf.GetRuntimeConfig();
			runtime.Open();

			long oldValue = runtime.GetServerTalkIntervalMilli();
			if (oldValue != milliSeconds) {
				boolean isAutoUpdate = runtime.GetServerTalkerIntervalAutoUpdate();
				if (isAutoUpdate) {
					runtime.SetServerTalkIntervalMilli(milliSeconds);
				}
			}
		} catch (WfException e) {
			if (WfLog.mLevel>=2) {
				WfLog.Warn(mModule,"OnTopologyInterval failed: " + e.toString());
			}
		} finally {
			Close(runtime);
		}
	}

	/**
	 * mCnc is updated in memory before persisting, so the next CONNECT uses the new value even if
	 * the config write fails.
	 */
	public void RegisterHandler_OnResults(int cnc) {
		synchronized (mLocker) {
			mCnc = cnc;
		}

		WfConfidentialConfigItf config=null;

		try {
			WfConfigWrapper conf = WfConfigWrapper.Create(mConfig);
			config = conf.GetConfidentialConfig();
			config.Open();

			config.SetCnc(cnc);
		}
		catch (WfException e) {
			if (WfLog.mLevel>=2) {
				WfLog.Warn(mModule,"Failed to set CNC into config. Will have to register again on next restart");
			}

		} finally {
			CloseKey(config);
		}
	}	

	/**
	 * The return value is not used; paths that are not handled are simply ignored.
	 */
	public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) {
		if (HandlePreferenceValue(fullPath,newValue)) {
			return;
		}
	}

	public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value) {
		if (HandlePreferenceValue(fullPath,value)) {
			return;
		}
	}

	/**
	 * Removals are ignored, so the interval and URL keep their last values.
	 */
	public void WfConfig_OnValueRemoved(String fullPath,WfConfigValueItf oldValue) {
	}

	/* returns false if the path is not handled here */
	private boolean HandlePreferenceValue(String fullPath, WfConfigValueItf value) {
		boolean ret=true;
		try {
			String defaultServerPath = DefaultServerPath();
			int slash=fullPath.lastIndexOf('/');
			String relative = fullPath.substring(slash+1);

			if (fullPath.startsWith(defaultServerPath)) {
				HandleDefaultUrlChange();
			} else if (relative.equals("server_talk_interval")) {
				long v = ValueToInt64(value);
				if (WfLog.mLevel>=3) {
					WfLog.Info(mModule,"Periodic interval changed to:" + v + "ms");
				}
				SetPeriodicIntervalMilli(v);
			}
			else {
				ret = false;
			}
		} catch (WfException e) {
			if (WfLog.mLevel>=1) {
				WfLog.Err(mModule,"Bad new value for " + fullPath + ": " + e.toString());
			}
		}
		return ret;
	}

	/**
	 * A new server means the CNC is reset to 0 and persisted, so the next conversation registers
	 * again. On success, Cancel stops any active conversation and reports STR_CANCELLED.
	 */
	private void HandleDefaultUrlChange() {
		boolean ok=true;

		InvalidateSession(false); // do not notify the server talker observer

		WfConfidentialConfigItf confidential=null;
		try {
			// Reset the CNC for the new server
			mCnc = 0;
			// Set the CNC back into the confidential config
			WfConfigWrapperItf wrapper = mConfig.GetWrapper();
			confidential = wrapper.GetConfidentialConfig();
			confidential.Open();
			confidential.SetCnc(mCnc);

			BuildDefaultUrl();
		} catch (WfException e) {
			if (WfLog.mLevel>=1) {
				WfLog.Err(mModule,"Failed to update default url: " + e.toString());
			}

			ok = false;
		}
		finally {
			Close(confidential);
		}

		if (ok) {
			if (WfLog.mLevel>=3)
			{
				WfLog.Info(mModule, "Default server URL changed to: " + mDefaultUrl);
			}
			Cancel();
		}
	}

	private static void Close(WfConfidentialConfigItf confidential) {
		if (confidential!=null) {
			confidential.Close();
		}
	}

	/**
	 * Unboxing throws if GetInt64 returns null.
	 */
	private long ValueToInt64(WfConfigValueItf value) throws WfException {
		long val;
		Long objVal = value.GetInt64();
		val = objVal;
		return val;
	}

	/**
	 * For example, a value of 5000 is raised to 10000 with a warning.
	 */
	private void SetPeriodicIntervalMilli(long value) {
		if (value < mMinPeriodicIntervalMilli) {
			if (WfLog.mLevel>=2) {
				WfLog.Warn(mModule,"Value for periodic interval is too small (" + value + "). Using " + mMinPeriodicIntervalMilli);
			}
			mPeriodicIntervalMilli = mMinPeriodicIntervalMilli;
		}
		else {
			mPeriodicIntervalMilli = value;
		}
	}

	private void ReportProgress(TServerTalkerProgress progress) {
		if (mObserver != null) {
			mObserver.ServerTalker_OnProgress(progress);
		}
	}

	private void ReportConnectResult(boolean isSuccess, long cnr, long cnu) {
		if (mObserver != null) {
			mObserver.ServerTalker_OnConnectResult(isSuccess, cnr, cnu);
		}
	}
	
	/**
	 * The state is reset before the observer callback, so an observer that restarts from it finds
	 * the talker idle.
	 */
	private void HandleFinalResult(TServerTalkerResult result, boolean doReport) {
		mTmpCnu = mGuestCnu;
		SetNotInProgress();
		if (doReport) {
			if (mObserver != null) {
				mObserver.ServerTalker_OnFinalResult(result);
			}
		}
	}

	/**
	 * Replaces any previous context, so only the newest request matches in GetHandler.
	 */
	private HessianHandlerContext CreateHandlerContext(HessianHandlerItf handler) {
		mHandlerContext = HessianHandlerContext.Create(handler);
		return mHandlerContext;
	}

	private void NullifyHandlerContext() {
		mHandlerContext = null;
	}

	/**
	 * Returns null when no request is outstanding or when the context's id differs from the
	 * current one.
	 */
	private HessianHandlerItf GetHandler(Object context) {
		HessianHandlerItf itf;

		if (mHandlerContext == null) {
			if (WfLog.mLevel>=2) {
				WfLog.Warn(mModule,"Trying to get handler while handler context is null");
			}
			itf = null;
		} else {

			HessianHandlerContext actualContext;
			actualContext = HessianHandlerContext.FromContext(context);

			if (actualContext.Id() != mHandlerContext.Id()) {
				if (WfLog.mLevel>=2) {
					WfLog.Warn(mModule,"Trying to get an out-of context handler");
				}
				itf = null;
			} else {
				itf = mHandlerContext.Handler();
			}
		}

		return itf;
	}


	private static void Close(WfDefaultServerConfigItf defaultServer, WfGlobalConfigItf global) {
		if (defaultServer != null) {
			defaultServer.Close();
		}

		if (global != null) {
			global.Close();
		}
	}

	private static void Close(WfRuntimeConfigItf runtime) {
		if (runtime != null) {
			runtime.Close();
		}
	}

	private static void CloseKey(WfConfidentialConfigItf confidential) {
		if (confidential != null) {
			confidential.Close();
		}
	}


	/**
	 * True means a response, timeout or cancel already cleared or replaced the context.
	 */
	private boolean GotResultBefore(Object context) {
		return GetHandler(context)==null;
	}

	private void SetNotInProgress() {
		mCurrentPacket = THessianPacket.HPT_NONE;
		mState = TServerTalkerState.STS_IDLE;
	}

	/**
	 * RETRANSMIT counts as in progress, so Cancel also stops a pending retry or periodic timer.
	 */
	private boolean IsInProgress() {
		return (mState != TServerTalkerState.STS_IDLE);
	}
}
