/*
 * Reads general settings from the "/wefi/general" branch: two bandwidth timings with built-in
 * defaults and a nested default-server accessor. Open and Close pass straight to the branch key
 * without checking its state, so the caller must keep them paired.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.xcpt.WfException;

class WfGlobalConfig implements WfGlobalConfigItf
{
	private WfConfigKeyItf mBranchTopKey;

	public static WfGlobalConfig Create(WfConfigKeyItf branchTopKey)
	{
		WfGlobalConfig self = new WfGlobalConfig(branchTopKey);
		return self;
	}

	@Override
	public void Open() throws WfException
	{
		mBranchTopKey.Open();
	}

	@Override
	public void Close()
	{
		mBranchTopKey.Close();
	}

	@Override
	public WfDefaultServerConfigItf GetDefaultServer() throws WfException
	{
		// The sub-key is wrapped without a null check and is not opened here.
		WfConfigKeyItf key = mBranchTopKey.GetSub("default_server");
		WfDefaultServerConfig ret = WfDefaultServerConfig.Create(key);
		return ret;
	}

	@Override
	public long GetBandwidthSkipMilli() throws WfException
	{
		// Falls back to 2 * 1000 = 2000 milliseconds when the value is absent; the duration below
		// falls back to 5000.
		long value =  WfConfigWrapper.GetSafeInt64(mBranchTopKey, "bandwidth_skip", 2 * 1000);
		return value;
	}

	@Override
	public long GetBandwidthDurationMilli() throws WfException
	{
		long value =  WfConfigWrapper.GetSafeInt64(mBranchTopKey, "bandwidth_duration", 5 * 1000);
		return value;
	}

	//**************************************************************************

	private WfGlobalConfig(WfConfigKeyItf branchTopKey)
	{
		mBranchTopKey = branchTopKey;
	}
}
