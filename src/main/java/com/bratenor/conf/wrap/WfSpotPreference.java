/*
 * Record of one spot: the BSSID is fixed at Create, while the preference can be replaced through
 * SetUserPreference. The BSSID is stored by reference, without the copy CnrChange makes.
 */
package com.bratenor.conf.wrap;

import com.bratenor.core.type.TUserPreference;
import com.bratenor.types.Bssid;

/**
 * One spot's user preference, as held in memory and stored by WfSpotPreferenceArray.
 */
public class WfSpotPreference implements WfSpotPreferenceItf
{
	private Bssid mBssid;
	private TUserPreference mPreference;

	public static WfSpotPreference Create(Bssid bssid, TUserPreference pref)
	{
		WfSpotPreference self = new WfSpotPreference(bssid, pref);
		return self;
	}

	@Override
	public Bssid GetBssid()
	{
		return mBssid;
	}

	@Override
	public TUserPreference GetPreference()
	{
		return mPreference;
	}

	@Override
	public void SetUserPreference(TUserPreference pref)
	{
		mPreference = pref;
	}

	//***************************************************************************************************
	private WfSpotPreference(Bssid bssid, TUserPreference pref)
	{
		mBssid = bssid;
		mPreference = pref;
	}
}
