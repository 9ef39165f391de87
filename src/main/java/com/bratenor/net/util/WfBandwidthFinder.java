/*
 * Measures download bandwidth from a single HTTP GET, discarding an initial warm-up period and
 * timing the bytes that follow. Start issues the request and arms a timer. HTTP callbacks and
 * Timer_OnTime then advance the state from connecting through skipping to measuring, and the timer
 * firing while measuring computes bits per second. Each request and timer carries an Integer
 * action index as context, and Cancel advances that index, so callbacks from an ended run are
 * ignored. State is guarded by synchronizing on this.
 */
package com.bratenor.net.util;

import com.bratenor.logger.WfLog;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfNetFactoryItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;

public class WfBandwidthFinder implements WfHttpDataReceiverItf, WfTimerObserverItf {
 
   /**
    * Grace period in ms added to deadlines: once after the skip time for the skip phase, and twice
    * for the connect phase.
    */
   private static final long TIME_AFTER_INITIAL_DATA = 5000;

   private static final String module = "BwFinder";

   /**
    * IDLE goes to CONNECTING on Start, then to SKIPPING_INITIAL_DATA on a 200 code or first chunk,
    * then to MEASURING on a chunk after the skip time, and back to IDLE on Cancel.
    */
   private enum TBfsState {

        BFS_IDLE,    // Not started yet
        BFS_CONNECTING, // Waiting for connection or for server response
        BFS_SKIPPING_INITIAL_DATA,
        BFS_MEASURING
    }

    public static WfBandwidthFinder Create(WfBandwidthFinderObserverItf observer) throws WfException {
        WfBandwidthFinder self = new WfBandwidthFinder(observer);
        self.Construct();
        return self;
    } 

    /**
     * ignoreMilliSeconds is the warm-up whose data is discarded, and durationInMilliSeconds is the
     * measuring window. Throws unless IDLE; every run ends in Cancel, so the finder can be started
     * again after success or failure.
     */
    public void Start(String url, long ignoreMilliSeconds, long durationInMilliSeconds, TConnType connType, Object platformData, Object context) throws WfException {
	
        synchronized (this) {
            if (mState != TBfsState.BFS_IDLE) {
                throw new WfException("Bandwidth Finder already active");
            }
            if (WfLog.mLevel >= 4) {
                WfLog.Debug(module, "Starting. skip="+ignoreMilliSeconds+",duration="+durationInMilliSeconds);
            }
            mUrl = url;
            mSkipMilliSeconds = ignoreMilliSeconds;
            mDurationInMilliSeconds = durationInMilliSeconds;
            mConnType = connType;
            mPlatformData = platformData;
            mCallerContext = context;
		
		DoStart(); 
	    } // synch
		mObserver.BandwidthFinder_OnConnecting(mUrl, connType, platformData, context);
	}
	
 
    /**
     * Stops the timer and any running request, then advances the action index so every outstanding
     * HTTP or timer context becomes stale. Timer_OnTime calls it while already holding the lock,
     * which Java monitors allow.
     */
    public void Cancel() {

        synchronized (this) {
            if (WfLog.mLevel >= 4) {
                WfLog.Debug(module, "Canceling. state = " + mState);
            }
		
            CancelTimer();
		
		switch( mState ) {
			case BFS_IDLE:                      break; // nothing to do
                case BFS_CONNECTING:                mClient.Cancel();
                                                    break;
                case BFS_SKIPPING_INITIAL_DATA:     mClient.Cancel();
                                                    break;
                default:                            mClient.Cancel(); 
			//other are unexpected, but no action should be taken here
		}
		mCurrActionIndex++;
		mState = TBfsState.BFS_IDLE;
        }

	}
	
	public THttpProgressDecision HttpDataReceiver_OnHeader(String key, String value, Object context) {
		return THttpProgressDecision.HPD_CONTINUE;
    }

	
    /**
     * A stale chunk still returns HPD_CANCEL, but OnFailure finds the context stale and reports
     * nothing; a valid chunk that HandleBodyPart rejects ends the run with BWF_INTERNAL_ERROR.
     */
    public THttpProgressDecision HttpDataReceiver_OnBodyPart(byte[] data, int bytesReceived, boolean isLastPart, Object context) {

        THttpProgressDecision progressDecision = THttpProgressDecision.HPD_CONTINUE;
        boolean isOk = false;

        synchronized (this) {
            if (IsActionValid(context)) {
                isOk = HandleBodyPart(bytesReceived, context);
            }
            // else just ignore this chunk
        }
        if (!isOk) {
            progressDecision = THttpProgressDecision.HPD_CANCEL;
            OnFailure(context, TBandwidthFailure.BWF_INTERNAL_ERROR);
        }
        return progressDecision;
    }

	
	/**
	 * Success is reported only by the measuring timer, so every completion is a failure:
	 * WF_HTTP_OK means the body ended first (BWF_NOT_ENOUGH_DATA). A completion arriving after the
	 * run ended is dropped by OnFailure's context check.
	 */
	public void HttpDataReceiver_OnComplete(TWfHttpResult result, Object context) {
		TBandwidthFailure reason = CompletionResult2Failure(result);
		OnFailure(context, reason);
	}

    public void HttpDataReceiver_OnFollowingRedirection(String newUrl, Object context) {
		// Nothing interesting in here
	}
	
	
    /**
     * Only 200 counts as success, and in CONNECTING it starts the skip phase. Any other code, e.g.
     * 404, returns HPD_CANCEL and reports BWF_URL_UNAVAILABLE. A 200 in a later state is logged
     * and tolerated, and the running timer is kept.
     */
    public THttpProgressDecision HttpDataReceiver_OnReturnCode(int retCode, String newUrl, Object context) {

        THttpProgressDecision progressDecision = THttpProgressDecision.HPD_CONTINUE;
        TBandwidthFailure reason = TBandwidthFailure.BWF_INTERNAL_ERROR;
        boolean httpOk;

        synchronized (this) {
            httpOk = (retCode == 200);
            if (!IsActionValid(context)) {
                return THttpProgressDecision.HPD_CANCEL;
            }
		
            if (!httpOk || mState == TBfsState.BFS_CONNECTING) {
                CancelTimer();
            }
		
           if (httpOk) {
                if (WfLog.mLevel >= 4) {
                    WfLog.Debug(module, "Got HTTP return code 200 (Ok)");
                }
                if (mState == TBfsState.BFS_CONNECTING) {
                    if (!HandleConnectionSuccess(context)) {
                        progressDecision = THttpProgressDecision.HPD_CANCEL;
                        reason = TBandwidthFailure.BWF_INTERNAL_ERROR;
                    }
                } else {
                    if (WfLog.mLevel >= 2) {
                        WfLog.Warn(module, "Got return code in an unexpected state:"+ mState);
                    }
                    if (WfLog.mLevel >= 2) {
                        WfLog.Warn(module, "   Temporarily allowing this, to support PC wrong implementation");
                    }
                }
            } else {
                if (WfLog.mLevel >= 1) {
                    WfLog.Err(module, "Failure: Server HTTP return code is " + retCode);
                }
                reason = TBandwidthFailure.BWF_URL_UNAVAILABLE;
                progressDecision = THttpProgressDecision.HPD_CANCEL;
            } 
        }  // synchronized

        if (progressDecision != THttpProgressDecision.HPD_CONTINUE) {
            OnFailure(context, reason);  // cancels the action outside the lock, then reports
        }
        return progressDecision;

    }
	
 
    private static TBandwidthFailure CompletionResult2Failure(TWfHttpResult result) {

        TBandwidthFailure reason;
        switch (result) {
            case WF_HTTP_OK:                 reason = TBandwidthFailure.BWF_NOT_ENOUGH_DATA;   break;
            case WF_HTTP_TIMEOUT:            reason = TBandwidthFailure.BWF_TIMEOUT;           break;
            case WF_HTTP_CONNECTION_REFUSED: reason = TBandwidthFailure.BWF_CONNECTION_REFUSED; break;
            case WF_HTTP_CONNECTION_CLOSED:  reason = TBandwidthFailure.BWF_CONNECTION_CLOSED_BY_PEER; break;
            case WF_HTTP_UNRESOLVED_HOST:    reason = TBandwidthFailure.BWF_CANNOT_RESOLVE_HOST; break;
            case WF_HTTP_GENERAL_ERROR:      reason = TBandwidthFailure.BWF_INTERNAL_ERROR;   break;
            default:                         reason = TBandwidthFailure.BWF_INTERNAL_ERROR;   break;
        }
        return reason;
    }

    private WfBandwidthFinder(WfBandwidthFinderObserverItf observer) {
        mCurrActionIndex = 0;
        mConnType = TConnType.CNT_LAN;
        mState = TBfsState.BFS_IDLE;
        mObserver = observer;
    }

    /**
     * Throws WfException when no net factory was set via WfNetGlobals.SetFactory; the one HTTP
     * client allocated here is reused by every run.
     */
    private void Construct() throws WfException {		
        WfNetFactoryItf f; 
		f = WfNetGlobals.GetFactory();
        mClient = f.AllocateHttpClient();
        mTimeFactory = TimeGlobals.GetFactory();
	}


    /**
     * Fires when the current phase's deadline passes. In MEASURING the span runs from measuring
     * start to the last chunk (mNow), not to the tick; in any other state it is a BWF_TIMEOUT
     * failure. The run is cancelled inside the lock and the observer is told after it.
     */
    public void Timer_OnTime(Object timerContext) {

        TConnType connType = TConnType.CNT_LAN;
        Object platformData = null;
        Object callerContext = null;
        long bandwidth = -1;

        synchronized (this) {
            boolean isOk = IsActionValid(timerContext);
            if (!isOk) {
                return;
            } else {
                switch (mState) {
                    case BFS_CONNECTING:
                    {
                        if (WfLog.mLevel >= 1) {
                            WfLog.Err(module, "Timeout connecting or waiting for HTTP response");
                        }
                        break;
                    }
                    // This timer was armed at connection for skip + 5000 ms, so no chunk arrived
                    // once the skip time had passed.
                    case BFS_SKIPPING_INITIAL_DATA: {
                        if (WfLog.mLevel >= 1) {
                            WfLog.Err(module, "No packet arrives " + TIME_AFTER_INITIAL_DATA + "ms after initial data time elapsed");
                        }
                        break;
                    }
                    case BFS_MEASURING: {
                        // Example: 250000 bytes in 2000 ms is 2000000 bits, and 1000 * 2000000 /
                        // 2000 = 1000000 bits/sec. With no chunk after measuring began, 0 / 0
                        // gives NaN, which casts to 0 and is reported as success.
                        long duration = mNow - mStart;
                        float totalBits = mTotalBytes * 8;
                        bandwidth = (long) (1000.0F * totalBits / duration);
                        connType = mConnType;
                        platformData = mPlatformData;
                        callerContext = mCallerContext;
                        if (WfLog.mLevel >= 4) {
                            WfLog.Debug(module, "Measurement done: " + bandwidth + " bits/sec (" + mTotalBytes + " bytes in " + duration + " ms)");
                        }
                        break;
                    }
                    default: {
                        if (WfLog.mLevel >= 1) {
                            WfLog.Err(module, "Got timeout in an unexpected state:" + mState);
                        }
                        break;
                    }
                }
                Cancel();
            }
        }  // synchronized
        if (bandwidth >= 0) {
          mObserver.BandwidthFinder_OnSuccess(bandwidth, connType, platformData, callerContext);
        } else {
          mObserver.BandwidthFinder_OnFailure(TBandwidthFailure.BWF_TIMEOUT, connType, platformData, callerContext);
        }
    }

    // Must be called with lock held !
    private boolean HandleBodyPart(int bytesReceived, Object timerContext) {
	
		// Stamped before the switch: HandleInitialData compares it to mStart, and the last stamp
		// ends the measured span.
		mNow = mTimeFactory.LocalTime();
		boolean isOk = false;
        boolean isValid = IsActionValid(timerContext);
        if (!isValid) {
            isOk = false;
		} else {
			switch (mState) {
                // A chunk before any 200 code counts as connection success; its bytes are not
                // counted, since the skip phase starts from zero.
                case BFS_CONNECTING: {
                    if (!HandleConnectionSuccess(timerContext)) {
					return false;  // isOk is false as we just return
				}
				break;
			}
                case BFS_SKIPPING_INITIAL_DATA: {
                    if (!HandleInitialData(bytesReceived, timerContext)) {
					return false; // isOk is false as we just return
				}
				break;
			}
                case BFS_MEASURING: {
                    mTotalBytes += bytesReceived;
                    break;
                }
                default: {
                    if (WfLog.mLevel >= 1) {
                        WfLog.Err(module, "Got HTTP chunk in an unexpected state:" + mState);
                    }
                    return false;	 // isOk is false as we just return
                }
            }
            isOk = true;
        }
		return isOk;
	}
	
	// Must be called with lock held !
	private boolean HandleConnectionSuccess( Object timerContext ) {
	
            // Skip phase begins: mStart marks the connection, and the deadline becomes skip + 5000
            // ms, e.g. skip 3000 gives 8000 ms for a chunk to arrive past the skip time.
            mState = TBfsState.BFS_SKIPPING_INITIAL_DATA;
            mStart = mTimeFactory.LocalTime();
            mTotalBytes = 0;  // starting skipping state - not data yet !
            if (WfLog.mLevel >= 4) {
                WfLog.Debug(module, "Skipping initial data");
            }

		return RestartTimer(mSkipMilliSeconds+TIME_AFTER_INITIAL_DATA, timerContext);
	}



	// Must be called with lock held !
	private boolean HandleInitialData(int bytesReceived, Object timerContext) {
		
		mTotalBytes += bytesReceived;
		// Need to check how much time passed
		if ((mNow - mStart) > mSkipMilliSeconds) {
                    if (WfLog.mLevel >= 4) {
                        WfLog.Debug(module, "Done skipping initial data. Starts measuring (in skip phase, got " + mTotalBytes + " bytes in " + (mNow - mStart) + " ms).");
                    }
	   
	        // Example: with skip 3000, a chunk at 3200 ms starts measuring at that chunk; its
	        // bytes were added to the skip tally, which only feeds the log line above, and are
	        // dropped with it.
	        mStart = mNow; // restart measurement phase
	        mTotalBytes= 0;
	
		// On failure the state stays SKIPPING, and returning false makes OnBodyPart cancel the
		// run.
		boolean timerStarted = RestartTimer( mDurationInMilliSeconds, timerContext );
		if (!timerStarted) return false;

		// Called with the lock held, unlike the finder's other observer notifications.
		mObserver.BandwidthFinder_OnStartMeasuring(mUrl, mConnType, mPlatformData, mCallerContext );		
		mState = TBfsState.BFS_MEASURING;
		
		}
		return true;
	}
	
	
	// Must be called with the lock held 
	private boolean RestartTimer(long milliSeconds, Object context) {
		// A fresh timer is created per restart; the context comes back in Timer_OnTime for the
		// staleness check. Creation or start failures give false, not an exception.
		CancelTimer();
		boolean isSuccess = true;
		try {
			mTimer = mTimeFactory.CreateTimer();
			mTimer.Start(milliSeconds, this, context);
		} catch (WfException e) {
                    if (WfLog.mLevel >= 1) {
                        WfLog.Err(module, "Failed to restart timer");
                    }
			isSuccess = false;
		}
		return isSuccess;
	}

	private void CancelTimer() {
		
		if (mTimer != null) {
			mTimer.Cancel();
			mTimer = null;
		}
		
	}
		// Must be called with the lock held
	// Must be used for generating a context for the following items:
	// - HTTP information timeout :  informing the application that something is wrong.
	// - Generation of the response
	private Object CreateActionContext() {
		// Cancel advances the same counter, so from 0 a start gives context 1 and a later cancel
		// moves the index to 2.
		mCurrActionIndex++;
                Integer contextInt = new Integer(mCurrActionIndex);
                Object context = contextInt;
		return context;
	}
	

    // Must be called with the lock held
    private boolean IsActionValid(Object context) {
        // Context must be an Integer from CreateActionContext; any other object throws
        // ClassCastException, and null throws NullPointerException when unboxed.
        Integer contextInt = (Integer) context;
        int actionIndex = contextInt.intValue();
        return actionIndex == mCurrActionIndex;
    }

    // Must be called with the lock held
    private void DoStart() throws WfException {

        Object context = CreateActionContext();

        mClient.IssueHttpGetEx(mUrl, this, 0, mConnType, mPlatformData, context);
        // The connect deadline is skip + 2 × 5000 ms, e.g. skip 2000 gives 12000 ms for a return
        // code or first chunk.
        boolean isSuccess = RestartTimer(mSkipMilliSeconds + TIME_AFTER_INITIAL_DATA + TIME_AFTER_INITIAL_DATA, context);
        // Cancel makes the context stale so callbacks from the issued request are ignored, and it
        // leaves the state IDLE so Start can be retried.
        if (!isSuccess) {
            // Need to stop the issued client and its context
            Cancel();
            throw new WfException("Bandwidth finder: Failed to start timer");
        }
        mState = TBfsState.BFS_CONNECTING;
    }

	
	// Cancels the current action and reports the failure to the observer, unless the action is obsolete
	private boolean OnFailure(Object context, TBandwidthFailure reason) {
		
		// Checks the context and copies the observer arguments under the lock, then cancels and
		// reports outside it. Returns false, reporting nothing, for a stale context such as a
		// completion after the timer ended the run.
		TConnType connType = TConnType.CNT_LAN;
		Object platformData;
		Object callerContext;
		
		synchronized (this) {
			boolean isActive = IsActionValid(context);
			if (!isActive) {
				return false;
			}
			
			connType = mConnType;
			platformData = mPlatformData;
			callerContext = mCallerContext;
		}
		
		Cancel();		
		mObserver.BandwidthFinder_OnFailure(reason, connType, platformData, callerContext);
		return true;
	}

	// Properties
	private long mStart;
	/**
	 * mNow is the local time of the latest chunk; the measured span runs from mStart to it.
	 */
	private long mNow;
	private long mSkipMilliSeconds;
	private long mDurationInMilliSeconds;
	private int mTotalBytes;
	private String mUrl;
	private Object mPlatformData;
	private Object mCallerContext;
	
	private WfHttpClientItf mClient;
	private WfBandwidthFinderObserverItf mObserver;
	private int mCurrActionIndex = 0;// Incremented per action, and set as HTTP and timer context.
	private WfTimerItf mTimer;
	private TimeFactoryItf mTimeFactory;
	private TConnType mConnType = TConnType.CNT_LAN;
	private TBfsState mState = TBfsState.BFS_IDLE;
}
