/*
 * Wrapper over the default server key that reads host, path and port by fixed value names. Open
 * and Close act only when the key exists and is not already in the wanted state, so repeated calls
 * do nothing. The getters read the key directly, so it has to be open for them, as keys require.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.xcpt.WfException;

class WfDefaultServerConfig implements WfDefaultServerConfigItf
{
	/**
	 * Port used when none is stored; BuildUrl in ServerTalker leaves the standard port out of the
	 * URL.
	 */
	private static final int DEFAULT_PORT = 80;

	private WfConfigKeyItf mKey;

	public static WfDefaultServerConfig Create(WfConfigKeyItf key)
	{
		WfDefaultServerConfig self = new WfDefaultServerConfig(key);
		return self;
	}

	@Override
	public void Open() throws WfException
	{
		if (mKey != null && ! mKey.IsOpen())
		{
			mKey.Open();
		}
	}

	@Override
	public void Close()
	{
		if (mKey != null && mKey.IsOpen())
		{
			mKey.Close();
		}
	}

	@Override
	public String GetHost() throws WfException
	{
		// No default here: a missing host comes back null.
		return mKey.GetString("host");
	}

	@Override
	public String GetPath() throws WfException
	{
		return mKey.GetString("path");
	}

	@Override
	public int GetPort() throws WfException
	{
		// A missing port falls back to 80 through GetSafeInt32, so a key holding only host and
		// path still yields a port.
		return WfConfigWrapper.GetSafeInt32(mKey, "port", DEFAULT_PORT);
	}

	//***************************************************************************************************
	private WfDefaultServerConfig(WfConfigKeyItf key)
	{
		mKey = key;
	}
}
