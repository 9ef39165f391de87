/*
 * Exposes the "cnc" value of a confidential configuration key as a 64-bit number. Open and Close
 * only act when the wrapped key is present and not already in the needed state, so calling them
 * twice is harmless.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.xcpt.WfException;

class WfConfidentialConfig implements WfConfidentialConfigItf
{
	WfConfigKeyItf mKey;

	public static WfConfidentialConfig Create(WfConfigKeyItf key)
	{
		WfConfidentialConfig self = new WfConfidentialConfig(key);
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

	/*
	 * CNC
	 */
	@Override
	public void SetCnc(long value) throws WfException
	{
		mKey.SetInt64("cnc", value);
	}

	@Override
	public long GetCnc() throws WfException
	{
		// Reads with a fallback, so a key that has no "cnc" value yet yields -1 rather than an
		// exception or null.
		return WfConfigWrapper.GetSafeInt64(mKey, "cnc", -1L);
	}

	//***************************************************************************************************
	private WfConfidentialConfig(WfConfigKeyItf key)
	{
		mKey = key;
	}
}
