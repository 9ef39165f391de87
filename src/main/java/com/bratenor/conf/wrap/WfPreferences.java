/*
 * Reads and writes user preferences stored under "/wefi/preferences": boolean connect, terms and
 * sign-in switches kept as 1 or 0, the connection filter and non-public handling kept as enum
 * strings, and per-spot preferences as a sub-array. Premium handling is stored as
 * "<handling>,<timestamp>". A "deny" that is older than the deny period supplied at creation turns
 * back into "ask" when it is read, and the new value is written back. The period is passed in by
 * WfConfigWrapper from install params, so this class never reads install params itself.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.TConnFilter;
import com.bratenor.conf.TSpotHandling;
import com.bratenor.conf.WfConfEnumStr;
import com.bratenor.conf.WfConfigArrayItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.xcpt.WfException;

/*
 * User preferences
 */
class WfPreferences implements WfPreferencesItf
{
	/**
	 * Module name used as the log tag for warnings.
	 */
	private static final String mModule = "WfPreferences";

	private WfConfigKeyItf mBranchTopKey;
	/**
	 * How long a premium "deny" stays in force, compared with the difference between two Now()
	 * readings.
	 */
	private long mPremiumDenyPeriod;

	public static WfPreferences Create(WfConfigKeyItf branchTopKey, long premiumDenyPeriod)
	{
		WfPreferences self = new WfPreferences(branchTopKey, premiumDenyPeriod);
		return self;
	}

	/*
	 * simple
	 */
	@Override
	public void Open() throws WfException
	{
		// Open and Close check IsOpen, so the same object can be opened or closed more than once
		// safely.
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

	//--------------------------------------------------------
	// connect policy
	//--------------------------------------------------------
	/*
	 * Connect on WiFi allowed
	 */
	@Override
	public void SetConnectWifi(boolean value) throws WfException
	{
		// Writes 1 or 0 directly, the same encoding SetBool uses, so GetSafeBool reads it back.
		mBranchTopKey.SetInt32("connect_wifi", value ? 1 : 0);
	}

	@Override
	public boolean GetConnectWiFi() throws WfException
	{
		return WfConfigWrapper.GetSafeBool(mBranchTopKey, "connect_wifi", true);
	}
	/*
	 * Connect on cell allowed
	 */
	@Override
	public void SetConnectCell(boolean value) throws WfException
	{
		mBranchTopKey.SetInt32("connect_cell", value ? 1 : 0);
	}

	@Override
	public boolean GetConnectCell() throws WfException
	{
		return WfConfigWrapper.GetSafeBool(mBranchTopKey, "connect_cell", true);
	}

	//--------------------------------------------------------
	// Terms & Conditions, SignIn policy
	//--------------------------------------------------------
	/*
	 * Terms & Conditions on Hotspot Detection
	 */
	@Override
	public void SetAcceptTermsDetect(boolean value) throws WfException
	{
		WfConfigWrapper.SetBool(mBranchTopKey, "accept_terms_detect", value);
	}

	@Override
	public boolean GetAcceptTermsDetect() throws WfException
	{
		return WfConfigWrapper.GetSafeBool(mBranchTopKey, "accept_terms_detect", true);
	}
	/*
	 * Terms & Conditions on Connect
	 */
	@Override
	public void SetAcceptTermsConnect(boolean value) throws WfException
	{
		WfConfigWrapper.SetBool(mBranchTopKey, "accept_terms_connect", value);
	}

	@Override
	public boolean GetAcceptTermsConnect() throws WfException
	{
		// Accepting terms on connect and signing in on connect default to false, while the detect
		// variants default to true.
		return WfConfigWrapper.GetSafeBool(mBranchTopKey, "accept_terms_connect", false);
	}
	/*
	 * Sign-in on detect
	 */
	@Override
	public void SetSignInDetect(boolean value) throws WfException
	{
		WfConfigWrapper.SetBool(mBranchTopKey, "sign_in_detect", value);
	}

	@Override
	public boolean GetSignInDetect() throws WfException
	{
		return WfConfigWrapper.GetSafeBool(mBranchTopKey, "sign_in_detect", true);
	}
	/*
	 * Sign-in on Connect
	 */
	@Override
	public void SetSignInConnect(boolean value) throws WfException
	{
		WfConfigWrapper.SetBool(mBranchTopKey, "sign_in_connect", value);
	}

	@Override
	public boolean GetSignInConnect() throws WfException
	{
		return WfConfigWrapper.GetSafeBool(mBranchTopKey, "sign_in_connect", false);
	}

	/**
	 * Returns the existing "spots" array or creates it when absent; a WfException from either step
	 * is logged and swallowed, so callers get null instead of an exception.
	 */
	@Override
	public WfSpotPreferenceArrayItf GetOrCreateSpotPreferences() throws WfException
	{
		WfSpotPreferenceArrayItf result = null;

		try
		{
			WfConfigArrayItf array = mBranchTopKey.GetSubArray("spots");
			if (array == null)
			{
				array = mBranchTopKey.CreateSubArray("spots");
			}
			if (array != null)
			{
				WfSpotPreferenceArray spotArray = WfSpotPreferenceArray.Create(array);
				result = spotArray;
			}
		} catch (WfException e)
		{
			// opening spot preferences configuration may fail, handle the exception
			if (WfLog.mLevel >= 2) WfLog.Warn(mModule, new StringBuilder("Failed to get spot user-preference array: ").append(e.toString()));
		}
		return result;
	}
	/*
	 * connection filter
	 */
	@Override
	public TConnFilter GetConnFilter() throws WfException
	{
		// An absent "conn_filter" yields SFL_FAVORITE without calling the string converter.
		TConnFilter connFilter = TConnFilter.SFL_FAVORITE;
		String s = mBranchTopKey.GetString("conn_filter");
		if (s != null)
		{
			connFilter = WfConfEnumStr.String2TConnFilter(s);
		}
		return connFilter;
	}

	@Override
	public void SetConnFilter(TConnFilter filter) throws WfException
	{
		String stringValue = WfConfEnumStr.TConnFilter2String(filter);
		mBranchTopKey.SetString("conn_filter", stringValue);
	}
	/*
	 * Premium spot handling
	 */
	@Override
	public void SetPremiumHandling(TSpotHandling handling) throws WfException
	{
		String s = WfConfEnumStr.TSpotHandling2String(handling);
		// stored as "<handling>,<timestamp>"
		StringBuilder sb = new StringBuilder(s);
		// The current time is stored next to the handling so that a later GetPremiumHandling can
		// measure how old a "deny" is.
		long timestamp = Now();
		String timestampString = Long.toString(timestamp);
		sb.append(",").append(timestampString);
		String value = sb.toString();
		mBranchTopKey.SetString("premium", value);
	}
	@Override
	public TSpotHandling GetPremiumHandling() throws WfException
	{
		// When nothing is stored, the raw value is "ask,0", which passes the format check below
		// and parses as "ask".
		String s = GetPremiumHandlingRaw();
		int commaIndex = s.indexOf(',');
		// The comma must be neither first nor last: "deny,5" passes, while ",5" (index 0) and
		// "deny," (index 4 in a 5-character string) are rejected.
		if (commaIndex <= 0 || commaIndex >= s.length()-1)
		{
			throw new WfException("Bad Premium value: \"" + s + "\"");
		}
		String valueStr = s.substring(0, commaIndex);
		TSpotHandling handling = WfConfEnumStr.String2TSpotHandling(valueStr);
		// Only "deny" has an expiry; other handlings are returned without looking at the
		// timestamp.
		if (handling == TSpotHandling.CHN_DENY)
		{
			//check if is time to change to ask mode
			String timestampStr = s.substring(commaIndex+1, s.length());
			long timestamp = Long.parseLong(timestampStr);
			long now = Now();
			// For example, with stored "deny,1000", a period of 500 and now 2000, the difference
			// 1000 exceeds 500, so the result becomes "ask".
			if (now - timestamp > mPremiumDenyPeriod)
			{
				handling = TSpotHandling.CHN_ASK;
				try
				{
					// Storing "ask" also writes a new timestamp, so the next read finds "ask" and
					// skips the time check.
					SetPremiumHandling(handling);
				} catch (WfException e)
				{
					// keep the computed value even if it cannot be stored
				}
			}
		}
		return handling;
	}
	/*
	 * Non-Public spot handling
	 */
	@Override
	public TSpotHandling GetNonPublicHandling() throws WfException
	{
		return GetSpotHandling("non_public");
	}
	@Override
	public void SetNonPublicHandling(TSpotHandling handling) throws WfException
	{
		SetSpotHandling("non_public", handling);
	}
	/*
	 * Quality time slices
	 */
	@Override
	public void SetUseQualityTimeSlices(boolean value) throws WfException
	{
		WfConfigWrapper.SetBool(mBranchTopKey, "quality_time_slices", value);
	}

	@Override
	public boolean GetUseQualityTimeSlices() throws WfException
	{
		return WfConfigWrapper.GetSafeBool(mBranchTopKey, "quality_time_slices", true);
	}

	//***************************************************************************************************
	private WfPreferences(WfConfigKeyItf branchTopKey, long premiumDenyPeriod)
	{
		mBranchTopKey = branchTopKey;
		mPremiumDenyPeriod = premiumDenyPeriod;
	}

	private TSpotHandling GetSpotHandling(String fieldName) throws WfException
	{
		// Non-public handling defaults to CHN_DENY when no string is stored, with no timestamp or
		// expiry.
		TSpotHandling handling = TSpotHandling.CHN_DENY;
		String s = mBranchTopKey.GetString(fieldName);
		if (s != null)
		{
			handling = WfConfEnumStr.String2TSpotHandling(s);
		}
		return handling;
	}

	private void SetSpotHandling(String fieldName, TSpotHandling handling) throws WfException
	{
		String s = WfConfEnumStr.TSpotHandling2String(handling);
		mBranchTopKey.SetString(fieldName, s);
	}

	private String GetPremiumHandlingRaw() throws WfException
	{
		// Builds the default "ask,0" that GetPremiumHandling falls back to when no premium value
		// is stored.
		StringBuilder sb = new StringBuilder("ask");
		sb.append(",0");
		String defaultValue = sb.toString();
		String s = WfConfigWrapper.GetSafeString(mBranchTopKey, "premium", defaultValue);
		return s;
	}

	private long Now() throws WfException
	{
		// Reads the time from the global time factory, the same source used both to store and to
		// check premium timestamps.
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		long now = timeFactory.LocalTime();
		return now;
	}

}
