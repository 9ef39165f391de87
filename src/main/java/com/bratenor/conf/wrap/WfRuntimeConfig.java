/*
 * Wrapper over the runtime branch key that reads and writes values by WfConfStr names, falling
 * back to defaults through WfConfigWrapper's safe getters when a value is absent. String setters
 * remove the value when given null instead of storing it. Verification sites sit in a nested
 * inet_test/sites array that is created on first use, and GetVerSites copies them into a plain
 * list. The config object is kept only to register observers.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigArrayItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfStr;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

class WfRuntimeConfig implements WfRuntimeConfigItf
{
	/**
	 * Same default as WfCpInitConfig writes.
	 */
	private static final long DEFAULT_SERVER_TALK_INTERVAL = 3 * 60 * 1000;

	private WfConfigItf mConfig;
	private WfConfigKeyItf mBranchTopKey;

	public static WfRuntimeConfig Create(WfConfigItf config, WfConfigKeyItf branchTopKey)
	{
		WfRuntimeConfig self = new WfRuntimeConfig(config, branchTopKey);
		return self;
	}

	@Override
	public void Open() throws WfException
	{
		// Opens only the branch top key; sub keys such as inet_test are opened separately where
		// they are used.
		mBranchTopKey.Open();
	}

	@Override
	public void Close()
	{
		mBranchTopKey.Close();
	}

	@Override
	public String GetBandwidthTestUrl() throws WfException
	{
		return mBranchTopKey.GetString(WfConfStr.bandwidth_url);
	}

	@Override
	public void SetBandwidthTestUrl(String url) throws WfException
	{
		SetOrRemoveString(WfConfStr.bandwidth_url, url);
	}

	@Override
	public String GetBandwidthTestUrlPath()
	{
		// The branch path, a slash, then the value name: the same full path a change of this value
		// is reported under.
		return mBranchTopKey.GetFullPath() + "/" + WfConfStr.bandwidth_url;
	}

	@Override
	public String GetBandwidthTestUrlAndRegister(WfConfigObserverItf observer) throws WfException
	{
		// Registering first means every change after this point reaches the observer, and the
		// returned value is read after that point.
		mConfig.AddObserver(GetBandwidthTestUrlPath(), observer);
		return GetBandwidthTestUrl();
	}

	@Override
	public String GetLatencyHost() throws WfException
	{
		return mBranchTopKey.GetString(WfConfStr.latency_host);
	}

	@Override
	public void SetLatencyHost(String host) throws WfException
	{
		SetOrRemoveString(WfConfStr.latency_host, host);
	}

	@Override
	public long GetServerTalkIntervalMilli() throws WfException
	{
		// An absent value yields 180000; the Int64 read matches the Int64 type the setter below
		// stores.
		return WfConfigWrapper.GetSafeInt64(mBranchTopKey, WfConfStr.server_talk_interval, DEFAULT_SERVER_TALK_INTERVAL);
	}

	@Override
	public void SetServerTalkIntervalMilli(long milli) throws WfException
	{
		// Stored as Int64, the type WfCpInitConfig creates it with; a cross-type set would throw.
		mBranchTopKey.SetInt64(WfConfStr.server_talk_interval, milli);
	}

	@Override
	public boolean GetServerTalkerIntervalAutoUpdate() throws WfException
	{
		// Passes true as the fallback, so an absent flag reads as enabled.
		return WfConfigWrapper.GetSafeBool(mBranchTopKey, WfConfStr.server_talk_interval_auto_update, true);
	}

	/**
	 * The list lives in the array inet_test/sites; both keys are created when missing.
	 */
	@Override
	public WfVerificationSiteArrayItf GetOrCreateVerificationSites() throws WfException
	{
		// Look up first and create only when missing, so repeated calls reuse the same sub key.
		WfConfigKeyItf inetTestKey = mBranchTopKey.GetSub(WfConfStr.inet_test);
		if (inetTestKey == null)
		{
			inetTestKey = mBranchTopKey.CreateSub(WfConfStr.inet_test);
		}
		WfConfigArrayItf array;
		try
		{
			// The key is opened only to find or create the array and is closed again in finally;
			// callers open the returned wrapper themselves, as GetVerSites does.
			inetTestKey.Open();
			array = inetTestKey.GetSubArray(WfConfStr.sites);
			if (array == null)
			{
				array = inetTestKey.CreateSubArray(WfConfStr.sites);
			}
		}
		finally
		{
			inetTestKey.Close();
		}
		WfVerificationSiteArray sites = WfVerificationSiteArray.Create(array);
		return sites;
	}

	@Override
	public ArrayList<WfVerificationSiteItf> GetVerSites() throws WfException
	{
		// Fetching the sites may create the empty inet_test/sites array, so this getter can write
		// to the config.
		WfVerificationSiteArrayItf sites = GetOrCreateVerificationSites();
		ArrayList<WfVerificationSiteItf> list = new ArrayList<WfVerificationSiteItf>();
		try
		{
			// Size and GetSite are read between Open and Close; the finally block closes the array
			// even when a GetSite call throws, and the partial list is then lost.
			sites.Open();
			int size = sites.Size();
			for (int i = 0; i < size; i++)
			{
				list.add(sites.GetSite(i));
			}
		}
		finally
		{
			sites.Close();
		}
		return list;
	}

	//***************************************************************************************************
	private WfRuntimeConfig(WfConfigItf config, WfConfigKeyItf branchTopKey)
	{
		mConfig = config;
		mBranchTopKey = branchTopKey;
	}

	/**
	 * Null means remove, so the matching getter afterwards returns null rather than an empty
	 * string.
	 */
	private void SetOrRemoveString(String name, String value) throws WfException
	{
		if (value == null)
		{
			mBranchTopKey.RemoveValue(name);
		}
		else
		{
			mBranchTopKey.SetString(name, value);
		}
	}
}
