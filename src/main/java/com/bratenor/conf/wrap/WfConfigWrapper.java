/*
 * Entry point over a configuration tree: it finds fixed absolute paths under "/wefi" and wraps
 * each key in a typed accessor (install params, preferences, global, runtime, confidential,
 * premium resolver). It also holds static helpers that read typed values with defaults, which the
 * accessor classes call. The returned accessors are not opened here, so callers must Open them
 * before reading and Close them afterwards. Preferences depend on install params: the premium deny
 * period is read from install params once and kept in a static field shared by all instances.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigArrayItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

public class WfConfigWrapper implements
		WfConfigWrapperItf
{
	private WfConfigItf mConfig;

	public static WfConfigWrapper Create(WfConfigItf configItf)
	{
		WfConfigWrapper self = new WfConfigWrapper(configItf);
		return self;
	}

	//**************************************************************************
	private static long mPremiumDenyPeriod = 0;

	private WfConfigWrapper(WfConfigItf configItf)
	{
		mConfig = configItf;
		// Rejecting null here lets every lookup method dereference mConfig without checking.
		if (configItf == null)
		{
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Booleans are stored as 32-bit integers, so any non-zero value reads as true (a stored 2
	 * gives true) and only 0 gives false; a missing value returns defaultValue.
	 */
	public static boolean GetSafeBool(WfConfigKeyItf key, String valueName, boolean defaultValue) throws WfException
	{
		boolean result = defaultValue;
		Integer intObj = GetInt32(key, valueName);

		if (intObj != null)
		{
			int intResult = (int)intObj;
			if (intResult != 0)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		return result;
	}

	public static void SetBool(WfConfigKeyItf key, String valueName, boolean value) throws WfException
	{
		// Writes 1 or 0, the encoding GetSafeBool reads back.
		key.SetInt32(valueName, (value? 1 : 0));
	}

	public static Long GetInt64(WfConfigKeyItf key, String valueName) throws WfException
	{
		Long longWrapper = key.GetInt64(valueName);
		return longWrapper;
	}

	/**
	 * Returns defaultValue only when the key has no value; a stored 0 is returned as 0.
	 */
	public static long GetSafeInt64(WfConfigKeyItf key, String valueName, long defaultValue) throws WfException
	{
		long result = defaultValue;
		Long longObject = GetInt64(key, valueName);
		if (longObject != null)
		{
			result = longObject;
		}
		return result;
	}

	public static Integer GetInt32(WfConfigKeyItf key, String valueName) throws WfException
	{
		Integer intObj = key.GetInt32(valueName);
		return intObj;
	}


	public static int GetSafeInt32(WfConfigKeyItf key, String itemName, int defaultValue) throws WfException
	{
		int result = defaultValue;
		Integer intObject = GetInt32(key, itemName);

		if (intObject != null)
		{
			result = intObject;
		}
		return result;
	}

	public static String GetString(WfConfigKeyItf key, String itemName) throws WfException
	{
		return key.GetString(itemName);
	}

	public static String GetSafeString(WfConfigKeyItf key, String itemName, String defaultValue) throws WfException
	{
		String str = GetString(key, itemName);
		// Only null counts as missing, so a stored empty string is returned as is, not replaced by
		// the default.
		return (str == null ? defaultValue : str);
	}

	/**
	 * Builds a fresh list of names from the "list" array under "/wefi/white", opening and closing
	 * the keys itself, so the caller does not need to open anything first.
	 */
	public ArrayList<WfStringAdapter> GetWhiteList() throws WfException
	{
		WfConfigKeyItf listKey = mConfig.GetItemByAbsolutePath("/wefi/white");
		if (listKey == null)
		{
			throw new WfException("Cannot find white supplier");
		}
		WfConfigArrayItf itemsArray = null;
		ArrayList<WfStringAdapter> data = null;
		try
		{
			// The parent key is opened before its sub-array is fetched, and the array is opened
			// before its items are read.
			listKey.Open();
			itemsArray = listKey.GetSubArray("list");
			if (itemsArray == null)
			{
				throw new WfException("items array not initialized");
			}
			itemsArray.Open();
			data = new ArrayList<WfStringAdapter>();

			ConvertWhiteList(itemsArray, data);
		}
		finally
		{
			// Runs even when a step above throws; itemsArray may still be null at that point,
			// which the two-argument Close allows for.
			Close(listKey, itemsArray);
		}
		return data;
	}

	@Override
	public WfInstallParamsItf GetInstallParams() throws WfException
	{
		WfConfigKeyItf key = mConfig.GetItemByAbsolutePath("/wefi/install_params");
		if (key == null) throw new WfException("Cannot find intall params key");

		WfInstallParams params = WfInstallParams.Create(key);
		WfInstallParamsItf itf = params;
		return itf;
	}

	@Override
	public WfPreferencesItf GetPreferencesConfig() throws WfException
	{
		WfConfigKeyItf key = mConfig.GetItemByAbsolutePath("/wefi/preferences");
		if (key == null) throw new WfException("Cannot find preferences key");
		// A cached value of 0 means "not read yet", so install params are opened and read only
		// until a non-zero period has been stored; a stored period of 0 keeps triggering the read
		// on every call.
		if (mPremiumDenyPeriod == 0)
		{
			WfInstallParamsItf installParams = GetInstallParams();
			try
			{
				installParams.Open();
				mPremiumDenyPeriod = installParams.GetPremiumDenyPeriod();
			}
			finally
			{
				// Closing in finally releases the install-params key even when reading the period
				// throws.
				installParams.Close();
			}
		}
		WfPreferences prefs = WfPreferences.Create(key, mPremiumDenyPeriod);
		WfPreferencesItf itf = prefs;
		return itf;
	}

	@Override
	public WfGlobalConfigItf GetGlobalConfig() throws WfException
	{
		WfConfigKeyItf key = mConfig.GetItemByAbsolutePath("/wefi/general");
		if (key == null) throw new WfException("Cannot find cross platform key");
		WfGlobalConfig config = WfGlobalConfig.Create(key);
		WfGlobalConfigItf itf = config;
		return itf;
	}

	@Override
	public WfRuntimeConfigItf GetRuntimeConfig() throws WfException
	{
		WfConfigKeyItf key = mConfig.GetItemByAbsolutePath("/wefi/runtime");
		if (key == null) throw new WfException("Cannot find runtime key");
		// Unlike the other accessors, the runtime one also receives the whole configuration, not
		// only its branch key.
		WfRuntimeConfig runtime = WfRuntimeConfig.Create(mConfig, key);
		WfRuntimeConfigItf itf = runtime;
		return itf;
	}

	// Confidential key, with CNC inside
	@Override
	public WfConfidentialConfigItf GetConfidentialConfig() throws WfException
	{
		WfConfigKeyItf key = mConfig.GetItemByAbsolutePath("/wefi/confidential");
		if (key == null) throw new WfException("Cannot find confidential key");
		WfConfidentialConfig config = WfConfidentialConfig.Create(key);
		WfConfidentialConfigItf itf = config;
		return itf;
	}

	@Override
	public WfPremiumResolverItf GetPremiumResolver() throws WfException
	{
		// Needs no branch key, so this is the only getter that cannot fail on a missing path here.
		WfPremiumResolver ret = WfPremiumResolver.Create(mConfig);
		WfPremiumResolverItf retItf = ret;
		return retItf;
	}


	/**
	 * Appends one adapter per array item that has a "name" string; items that are null or lack a
	 * name are skipped and add nothing.
	 */
	private void ConvertWhiteList(WfConfigArrayItf confArray, ArrayList<WfStringAdapter> data) throws WfException
	{
		int size;
		WfConfigKeyItf itemKey = null;

		try
		{
			size = confArray.Size();
			for (int i=0; i < size; ++i)
			{
				itemKey = confArray.GetItem(i);
				if (itemKey != null)
				{
					itemKey.Open();

					String ssid = itemKey.GetString("name");
					if (ssid != null)
					{
						WfStringAdapter adapter = WfStringAdapter.Create(ssid);
						data.add(adapter);
						// Each named item is closed right after its name is copied, before the
						// next item is fetched.
						itemKey.Close();
					}
				}
			}
		}
		finally
		{
			// Closes whichever item key was fetched last, which covers an exception thrown while
			// that item was being read.
			Close(itemKey);
		}
	}

	private void Close(WfConfigKeyItf key)
	{
		if (key != null)
		{
			key.Close();
		}
	}

	/**
	 * The array is closed before its parent key, the reverse of the order GetWhiteList opened them
	 * in.
	 */
	private void Close(WfConfigKeyItf listKey, WfConfigArrayItf array)
	{
		if (array != null)
		{
			array.Close();
		}
		if (listKey != null)
		{
			listKey.Close();
		}
	}
}
