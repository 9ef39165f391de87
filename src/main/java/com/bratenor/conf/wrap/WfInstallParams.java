/*
 * Read-only view of the "/wefi/install_params" branch. Each getter reads one string or number and
 * falls back to a built-in default when the value is missing: "favorite" for the connection
 * filter, "deny" for premium and non-public spot handling, and a fixed period for the premium deny
 * period. Strings are turned into enum values by WfConfEnumStr. WfConfigWrapper reads the deny
 * period from here to set up preferences.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.TConnFilter;
import com.bratenor.conf.TSpotHandling;
import com.bratenor.conf.WfConfEnumStr;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.xcpt.WfException;

class WfInstallParams implements WfInstallParamsItf
{
	/**
	 * Fallback used when the branch has no "premium_deny_period" value.
	 */
	private static final long DEFAULT_PREMIUM_DENY_PERIOD = 43200000;

	private WfConfigKeyItf mBranchTopKey;

	/*
	 * factory
	 */
	public static WfInstallParams Create(WfConfigKeyItf branchTopKey)
	{
		WfInstallParams self = new WfInstallParams(branchTopKey);
		return self;
	}

	/*
	 * simple
	 */
	@Override
	public void Open() throws WfException
	{
		// Skips opening a key that is already open, so repeated Open calls do not reopen it.
		if (mBranchTopKey != null && ! mBranchTopKey.IsOpen())
		{
			mBranchTopKey.Open();
		}
	}

	@Override
	public void Close()
	{
		if (mBranchTopKey != null && mBranchTopKey.IsOpen())
		{
			mBranchTopKey.Close();
		}
	}
	/*
	 * Default connection filter
	 */
	@Override
	public TConnFilter GetDefaultConnFilter() throws WfException
	{
		String s = WfConfigWrapper.GetSafeString(mBranchTopKey, "conn_filter", "favorite");
		TConnFilter connFilter = WfConfEnumStr.String2TConnFilter(s);
		return connFilter;
	}
	/*
	 * Premium spot handling
	 */
	@Override
	public TSpotHandling GetPremiumHandling() throws WfException
	{
		return GetSpotHandling("premium");
	}
	/*
	 * Non-Public spot handling
	 */
	@Override
	public TSpotHandling GetNonPublicHandling() throws WfException
	{
		return GetSpotHandling("non_public");
	}
	/*
	 * Premium deny period
	 */
	@Override
	public long GetPremiumDenyPeriod() throws WfException
	{
		return WfConfigWrapper.GetSafeInt64(mBranchTopKey, "premium_deny_period", DEFAULT_PREMIUM_DENY_PERIOD);
	}

	//***************************************************************************************************
	private WfInstallParams(WfConfigKeyItf branchTopKey)
	{
		mBranchTopKey = branchTopKey;
	}

	private TSpotHandling GetSpotHandling(String fieldName) throws WfException
	{
		// Premium and non-public handling share this lookup and both default to "deny" when the
		// field is absent.
		String s = WfConfigWrapper.GetSafeString(mBranchTopKey, fieldName, "deny");
		TSpotHandling handling = WfConfEnumStr.String2TSpotHandling(s);
		return handling;
	}
}
