/*
 * Starts a bandwidth measurement through a finder and relays the finder's progress, success and
 * failure events to the observer given at creation. Create runs the private constructor and then
 * Construct, which builds the finder with this probe as its observer, so Start works only on
 * instances made by Create. Start reads the URL, skip and duration from the shared
 * WfBandwidthProbeData on each call. On success the result is also recorded with the behavior
 * manager as a Bandwidth notification, if a manager exists and the value fits in a non-negative
 * int.
 */
package com.bratenor.core.net;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.Bandwidth;
import com.bratenor.logger.WfLog;
import com.bratenor.net.util.TBandwidthFailure;
import com.bratenor.net.util.WfBandwidthFinder;
import com.bratenor.net.util.WfBandwidthFinderObserverItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;

/** Invoke bandwidth measurements and pass their results to the observer and the behavior manager.*/
public class WfBandwidthProbe implements WfBandwidthProbeItf, WfBandwidthFinderObserverItf{
    private static final String module = "WfBandwidthProbe";

    /** Object interface. */
    public static WfBandwidthProbe Create(WfBandwidthProbeObserverItf observer, WfBandwidthProbeData data) throws WfException {
        WfBandwidthProbe self = new WfBandwidthProbe(observer, data);
        // Must run after the constructor because the finder is handed this fully built probe as
        // its observer.
        self.Construct();
        return self;
    }

	@Override
	public void Start(TConnType connType, Object platformData) throws WfException {
		String url = mData.GetUrl();
		long skip = mData.GetMeasurementSkipInMilli(); // Ignore this much measurement data        	
		long duration = mData.GetMeasurementDurationInMilli(); // Take measurements during this time if data is available
		// mUrl stays null until the configuration supplies it, and returns to null when the key is
		// removed, so Start can fail after an earlier Start worked.
		if (url == null)
			throw new WfException("Bandwidth URL has not yet been set");
		Object context = null; // Not used
		if (WfLog.mLevel >= 3)
			WfLog.Info(module, "Starting bandwidth measurement: " + url + ",skip=" + skip + "duration=" + duration + "type=" + connType);
		// Outcomes come back through the BandwidthFinder_ methods below, each of which forwards
		// connType and platformData unchanged to mObserver.
		mFinder.Start(url, skip, duration, connType, platformData, context);
	}
	@Override
	public String TBandwidthFailure2String(TBandwidthFailure reason) {
		String res;
		// A null reason makes this enum switch throw NullPointerException; any constant not listed
		// maps to "Unknown error".
		switch (reason) {
		case BWF_CANNOT_RESOLVE_HOST:
			res = "Cannot resolve host";break;
		case BWF_BAD_URL:
			res = "Bad URL";break;
		case BWF_NOT_ENOUGH_DATA:
			res = "Not enough data";break;
		case BWF_CONNECTION_REFUSED:
			res = "Connection refused";break;
		case BWF_CONNECTION_CLOSED_BY_PEER:
			res = "Connection closed by peer";break;
		case BWF_TIMEOUT:
			res = "Timeout";break;
		case BWF_URL_UNAVAILABLE:
			res = "URL not available on server";break;
		case BWF_INTERNAL_ERROR:
			res = "Internal error";break;
		default:
			res = "Unknown error";
		}
		return res;
	}
	@Override
	public void BandwidthFinder_OnConnecting(String url, TConnType connType, Object platformData, Object context) {
		if (WfLog.mLevel >= 4)
			WfLog.Debug(module, "Connecting");
		mObserver.BandwidthProbe_OnConnecting(url, connType, platformData);
	}
	@Override
	public void BandwidthFinder_OnStartMeasuring(String resolvedUrl, TConnType connType, Object platformData, Object context) {
		if (WfLog.mLevel >= 4)
			WfLog.Debug(module, "Start measuring");
		mObserver.BandwidthProbe_OnStartMeasuring(resolvedUrl, connType, platformData);
	}
	@Override
	public void BandwidthFinder_OnSuccess(long bitsPerSecond, TConnType connType, Object platformData, Object context) {
		if (WfLog.mLevel >= 3)
			WfLog.Info(module, "Bandwidth found: " + bitsPerSecond + "bits/sec");
		BehaviorMgrItf behaviorMgr = mData.GetBehaviorMgr();
		if (behaviorMgr != null) {
			// ~mask keeps every bit above the low 31, so any set bit means the value is negative
			// or above Integer.MAX_VALUE; for example 3,000,000,000 is skipped, while 1,000,000
			// passes and the int cast keeps it exactly.
			long mask = 0x7FFFFFFF;
			if ((bitsPerSecond & ~mask) != 0) {
				// Does not fit in a non-negative int
				// Do not store in behaviour manager
				if (WfLog.mLevel >= 2)
					WfLog.Warn(module, "Bandwidth too big for storing in measurement");
			} else {
				// The notification is stamped with the time factory's local time when the success
				// arrives, not when Start was called.
				TimeFactoryItf timeFactory = mData.GetTimeFactory();
				long time = timeFactory.LocalTime();
				Bandwidth notif = new Bandwidth(time, connType, (int)bitsPerSecond);
				behaviorMgr.Notify(notif);
			}
		}
		// Now pass success along the chain
		mObserver.BandwidthProbe_OnSuccess(bitsPerSecond, connType, platformData);
	}
	@Override
	public void BandwidthFinder_OnFailure(TBandwidthFailure reason, TConnType connType, Object platformData, Object context) {
		if (WfLog.mLevel >= 2)
			WfLog.Warn(module, "Bandwidth measurement failed: " + FailureString(reason));
		mObserver.BandwidthProbe_OnFailure(reason, connType, platformData);
	}
    private WfBandwidthProbe(WfBandwidthProbeObserverItf observer, WfBandwidthProbeData data) {
		super();
		mObserver = observer;
		mData = data;
	}

	private void Construct() throws WfException {
		// Create bandwidth finder
		mFinder = WfBandwidthFinder.Create(this);
    }
    // Convert a bandwidth failure to its ordinal followed by its description
	private String FailureString(TBandwidthFailure failure) {
		return failure.ordinal() + "(" + TBandwidthFailure2String(failure) + ")";		
	}

	private WfBandwidthFinder mFinder;
	private WfBandwidthProbeObserverItf mObserver;
	/**
	 * Shared settings source, read again on every Start, so a URL changed through configuration
	 * takes effect on the next measurement.
	 */
	private WfBandwidthProbeData mData;
}
