/*
 * Gathers what the bandwidth probe needs: the test URL, measurement skip and duration, the
 * behavior manager and the time factory. Create runs Construct, which takes the time factory,
 * reads the URL from runtime configuration while registering this object as a configuration
 * observer, and reads skip and duration once from global configuration. After that only the URL
 * changes: each configuration callback whose path equals the runtime configuration's bandwidth URL
 * path sets mUrl to the new string, or to null on removal.
 */
package com.bratenor.core.net;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.conf.wrap.WfGlobalConfigItf;
import com.bratenor.conf.wrap.WfRuntimeConfigItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.xcpt.WfException;

/** Bandwidth probe needs to:
 * 1. Configures itself from the configuration framework
 * 2. Needs access to behavior to log the results
 * 3. Needs access to time factory
 */
public class WfBandwidthProbeData implements WfConfigObserverItf {

	/** Object interface. */
    public static WfBandwidthProbeData Create(BehaviorMgrItf behaveMgr) throws WfException {
        WfBandwidthProbeData self = new WfBandwidthProbeData(behaveMgr);
        self.Construct();
        return self;
    }
    // Get data for bandwidth probe
    public String GetUrl() {return mUrl;}
    public long GetMeasurementSkipInMilli() {return mSkip;}
    public long GetMeasurementDurationInMilli() {return mDuration;}
    public BehaviorMgrItf GetBehaviorMgr() {return this.mBehaveMgr;}
    public TimeFactoryItf GetTimeFactory() {return mTimeFactory;}
    /** WfConfigObserverItf interface. */
	@Override
	public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) {
		OnNewBandwidthPath(fullPath, newValue);
	}

	@Override
	public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value) {
		OnNewBandwidthPath(fullPath, value);
	}

	@Override
	public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue) {
		OnNewBandwidthPath(fullPath, null);
	}
	
	private void OnNewBandwidthPath(String fullPath, WfConfigValueItf value) {
		// Callbacks for any other path are ignored, so unrelated configuration changes leave mUrl
		// as it is.
		if (IsBandwidthPath(fullPath)) {
			if (value == null)
				this.mUrl = null;
			else {
				try {
					// If GetString throws, the exception is swallowed and the previous URL is
					// kept.
					this.mUrl = value.GetString();
				}
				catch (WfException e) {}
			}
		}
	}

	private boolean IsBandwidthPath(String path) {
		String bwPath = this.mRuntimeConfig.GetBandwidthTestUrlPath();
		// Exact string match against the current bandwidth URL path; a null fullPath would throw
		// NullPointerException here.
		boolean res = path.equals(bwPath);
		return res;
	}

	private WfBandwidthProbeData(BehaviorMgrItf behaveMgr) {
		super();
		mBehaveMgr = behaveMgr;
	}
	private void Construct() throws WfException {
		// Get time factory
		this.mTimeFactory = TimeGlobals.GetFactory();
		// Get configuration key for bandwidth test (if already present in configuration)
		WfConfigItf      config = CoreFactory.GetConfig();
		WfConfigWrapperItf wrapper = config.GetWrapper();
		this.mRuntimeConfig = wrapper.GetRuntimeConfig();
		// Open and Close bracket the read; the finally block closes even if reading or
		// registration throws.
		this.mRuntimeConfig.Open();
		try {
			mUrl = this.mRuntimeConfig.GetBandwidthTestUrlAndRegister(this);				
		} 
		finally {
			this.mRuntimeConfig.Close();
		}
		WfGlobalConfigItf    general = wrapper.GetGlobalConfig();
		try {
			// Open sits inside the try, so Close runs even when Open itself throws.
			general.Open();			
			this.mSkip = general.GetBandwidthSkipMilli();
			this.mDuration = general.GetBandwidthDurationMilli();
		} 
		finally {
			general.Close();
		}
	}

	private BehaviorMgrItf mBehaveMgr;
	private TimeFactoryItf mTimeFactory;
    /**
     * Kept after construction because IsBandwidthPath asks it for the URL path on every
     * configuration callback.
     */
    private WfRuntimeConfigItf mRuntimeConfig;
	/**
	 * mDuration and mSkip are set once in Construct and no callback updates them.
	 */
	private long mDuration;
	private long mSkip;
	private String mUrl;
}
