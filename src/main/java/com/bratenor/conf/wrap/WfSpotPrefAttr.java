/*
 * Immutable pairing, built only through Create, with neither value checked. Since both directions
 * are held, a caller can match on either field to find the other.
 */
package com.bratenor.conf.wrap;

import com.bratenor.core.type.TUserPreference;

/**
 * A user preference and the "attr" text that stands for it in the config.
 */
class WfSpotPrefAttr
{
	private TUserPreference mPref;
	private String mConfigAttr;

	public static WfSpotPrefAttr Create(TUserPreference pref, String configAttr)
	{
		WfSpotPrefAttr self = new WfSpotPrefAttr(pref, configAttr);
		return self;
	}

	public TUserPreference GetPref()
	{
		return mPref;
	}

	public String GetConfigAttr()
	{
		return mConfigAttr;
	}

	private WfSpotPrefAttr(TUserPreference pref, String configAttr)
	{
		mPref = pref;
		mConfigAttr = configAttr;
	}
}
