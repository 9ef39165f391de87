/*
 * Checks and repairs the configuration branches at startup, filling in defaults for anything
 * missing or invalid. LoadBranches builds a one-shot instance and loads seven branches in a fixed
 * order. Each Load method obtains or registers a file-backed supplier at its path and hands it to
 * a Verify method, which opens the key, writes defaults where needed and closes it. Small static
 * helpers do the per-item checks, and the mFoundHomeSite flag carries state across the site checks
 * of the runtime branch. Any WfException aborts the whole load after logging which branch failed.
 */
package com.bratenor.conf;

import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.conf.wrap.WfInstallParamsItf;
import com.bratenor.conf.wrap.WfPreferencesItf;
import com.bratenor.file.TEncType;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

class WfCpInitConfig implements WfUnknownItf
{
	/**
	 * Tag passed to the logger for every message from this class.
	 */
	private static final String mModule = "WfConfig"; 
	private WfConfigItf mConfigItf;
	private WfConfigNotifyItf mConfigNotifyItf;
	/**
	 * Passed to WfFileConfigSupplier.Create, together with the file name, for every branch path
	 * not yet registered.
	 */
	private String mWefiRootDir;
	// set to true once a site with a body (home site) has been found in the config
	private boolean mFoundHomeSite;
	
	/**
	 * A fresh instance is built per call, so mFoundHomeSite starts false for each load.
	 */
	public static void LoadBranches(WfConfigItf configItf, WfConfigNotifyItf configNotifyItf,
			String wefiRootDir) throws WfException
	{
		WfCpInitConfig self = new WfCpInitConfig(configItf, configNotifyItf, wefiRootDir);
		self.DoLoadBranches();
	}
	
	/**
	 * Order matters: install params must be repaired before preferences, because
	 * VerifyPreferencesData reads the default filter and spot handling from them through the
	 * wrapper. dataName is updated before each step so the log names the branch that threw. Only
	 * WfException is caught, and it is rethrown so the caller still sees the failure.
	 */
	private void DoLoadBranches() throws WfException
	{
		// If this section is not OK - config is screwed up - return error here
		String dataName = "";
		try
		{
			dataName = "Install params";
			LoadInstallParamsData();
			
			dataName = "General";
			LoadGeneralData();
			
			dataName = "Premium";
			LoadPremiumData();
			
			dataName = "White";
			LoadWhiteData();
			
			dataName = "Preference";
			LoadPreferencesData();
			
			dataName = "Runtime";
			LoadRuntimeData();
			
			dataName = "Confidential";
			LoadWeFiParams();
		}
		catch (WfException e)
		{
			// Failures to load config file or values that were not found AND could not be created
			// are a severe error
			LogConfigError(dataName);
			throw e;
		}
	}
	
	/**
	 * Guarded by WfLog.mLevel, so nothing is built or logged when the level is below 1.
	 */
	private static void LogConfigError(String branchName)
	{
		if (WfLog.mLevel >= 1)
		{
			WfLog.Err(mModule, new StringBuilder("Got exception while trying to load configuration [").append(branchName).append("]"));
		}
	}
	
	private void LoadWeFiParams() throws WfException
	{
		WfConfigKeyItf key = LoadFileSupplier("/wefi/confidential", "wefi_params.bin", TEncType.PLAIN);
		VerifyWeFiParams(key);
	}

	private void LoadRuntimeData() throws WfException
	{
		WfConfigKeyItf key = LoadFileSupplier("/wefi/runtime", "runtime.ini", TEncType.PLAIN);
		VerifyRuntimeData(key);
	}

	private void LoadPreferencesData() throws WfException
	{
		WfConfigKeyItf key = LoadFileSupplier("/wefi/preferences", "preferences.ini", TEncType.PLAIN);
		VerifyPreferencesData(key);
	}

	private void LoadInstallParamsData() throws WfException
	{
		WfConfigKeyItf key = LoadFileSupplier("/wefi/install_params", "install_params.ini", TEncType.PLAIN);
		VerifyInstallParamsData(key);
	}

	private void LoadPremiumData() throws WfException
	{
		WfConfigKeyItf key = LoadFileSupplier("/wefi/premium", "premium.bin", TEncType.PLAIN);
		VerifyPremiumData(key);
	}
	
	private void LoadWhiteData() throws WfException
	{
		WfConfigKeyItf key = LoadFileSupplier("/wefi/white", "white.bin", TEncType.PLAIN);
		VerifyWhiteData(key);
	}

	private void LoadGeneralData() throws WfException
	{
		WfConfigKeyItf key = LoadFileSupplier("/wefi/general", "general.ini", TEncType.PLAIN);
		VerifyGeneralData(key);
	}

	private WfCpInitConfig(WfConfigItf configItf, WfConfigNotifyItf configNotifyItf, String wefiRootDir)
	{
		mConfigItf = configItf;
		mConfigNotifyItf = configNotifyItf;
		mWefiRootDir = wefiRootDir;
	}
	
	/**
	 * Reuses the supplier already registered at path, so two calls for one path never create a
	 * second file supplier. Otherwise it creates one, wraps any IOException as WfException, and
	 * registers the new supplier so later lookups by absolute path find it.
	 */
	private WfConfigKeyItf LoadFileSupplier(String path, String filaname, TEncType encType) throws WfException
	{
		WfConfigKeyItf key;
		if (mConfigItf.HasSupplier(path))
		{
			key = mConfigItf.GetItemByAbsolutePath(path);
		}
		else
		{
			WfFileConfigSupplier supplier;
			try
			{
				supplier = WfFileConfigSupplier.Create(mConfigItf, mConfigNotifyItf, mWefiRootDir, filaname, path, encType);
			}
			catch (IOException e)
			{
				throw new WfException("Failed to load config file: " + e.toString());
			}
			// The supplier object itself serves as the key returned to the Verify methods.
			key = (WfConfigKeyItf)supplier;
			mConfigItf.AddSupplier(path, key);
		}
		return key;
	}
	
	/**
	 * Keys are opened top-down (runtime, inet_test, sites) and closed bottom-up in the finally
	 * block. The local handles start null, so the finally block skips any handle that was never
	 * obtained.
	 */
	private void VerifyRuntimeData(WfConfigKeyItf key) throws WfException
	{
		WfConfigKeyItf inetTestKey = null;
		WfConfigArrayItf sitesKey = null;
		String strInetTest = "inet_test";
		String strSites = "sites";
		try
		{
			key.Open();
			// The range is 180000..600000 ms (3 to 10 minutes). A missing value or one outside it,
			// e.g. 120000, is replaced by 570000 (9.5 minutes).
			VerifyInt32Item(key, "session_grace", 3*60*1000, 10*60*1000, 9*60*1000+30*1000);
			VerifyInt64Item(key, "server_talk_interval", 3*60*1000);
			VerifyBooleanValue(key, "server_talk_interval_auto_update", true);
			VerifyStringItem(key, "bandwidth_url", "http://cdn-download.poc.vendor.example/bigfile5.bin");
			VerifyStringItem(key, "latency_host", "cdn-test.poc.vendor.example");
			VerifyChildNode(key, strInetTest);
			inetTestKey = key.GetSub(strInetTest);
			if (inetTestKey == null)
			{
				// null should never be encountered, since we created the node
				throw new WfException("the " + strInetTest + " configuration key is missing");
			}
			inetTestKey.Open();
			VerifyChildNode(inetTestKey, strSites);
			sitesKey = inetTestKey.GetSubArray(strSites);
			if (sitesKey == null)
			{
				// null should never be encountered, since we created the node
				throw new WfException("the " + strSites + " configuration key is missing");
			}
			sitesKey.Open();
			VerifyInternetSites(sitesKey);
		}
		finally
		{
			CloseKeys(sitesKey, inetTestKey, key);
		}
	}

	/**
	 * Repair is all-or-nothing. An empty array, any single invalid site, or a list with no site
	 * carrying a body causes the whole list to be replaced by the three defaults; individual
	 * entries are not fixed. With two sites where the second lacks url, the loop stops at i = 1
	 * and the defaults overwrite both.
	 */
	private void VerifyInternetSites(WfConfigArrayItf sitesKey) throws WfException
	{
		int numSites = sitesKey.Size();
		if (numSites < 1)
		{
			CreateDefaultSitesConfiguration(sitesKey);
			return;
		}
		for (int i = 0; i < numSites; ++i)
		{
			WfConfigKeyItf siteItf = sitesKey.GetItem(i);
			boolean isSiteOk = VerifySingleSite(siteItf);
			if (!isSiteOk)
			{
				CreateDefaultSitesConfiguration(sitesKey);
				return;
			}
		}
		// mFoundHomeSite is set by IsSiteOk during the loop above; reaching this point means every
		// site passed.
		if (!mFoundHomeSite)
		{
			// If sites are OK but no home site was found... create default instead
			CreateDefaultSitesConfiguration(sitesKey);
		}
	}
	
	/**
	 * Any WfException from opening or reading the site counts as an invalid site instead of
	 * aborting the load. The site is closed in every case.
	 */
	private boolean VerifySingleSite(WfConfigKeyItf siteItf)
	{
		boolean verified;
		try
		{
			siteItf.Open();
			verified = IsSiteOk(siteItf);
		}
		catch (WfException e)
		{
			return false;
		}
		finally
		{
			Close(siteItf);
		}
		return verified;
	}
	
	/**
	 * A site needs a non-empty name and url. It then passes either with a non-empty body, which
	 * also marks it as a home site, or with both header_name and header_value. For example, name,
	 * url and header_name alone fail, because header_value is missing.
	 */
	private boolean IsSiteOk(WfConfigKeyItf siteItf) throws WfException
	{
		boolean result;
		if (!VerifyStringItemExists(siteItf, "name"))
		{
			result = false;
		}
		else if (!VerifyStringItemExists(siteItf, "url"))
		{
			result = false;
		}
		else if (VerifyStringItemExists(siteItf, "body"))
		{
			// Home site field must be found once (is already true), found now, or either of those two
			mFoundHomeSite |= true;
			result = true;
		}
		else
		{
			if (!VerifyStringItemExists(siteItf, "header_name"))
			{
				result = false;
			}
			else
			{
				result = VerifyStringItemExists(siteItf, "header_value");
			}
		}
		return result;
	}
	
	/**
	 * Each default carries a body, so the replaced list satisfies the home-site rule in IsSiteOk.
	 * All three items are added before any is opened, and the finally block closes whichever were
	 * obtained.
	 */
	private void CreateDefaultSitesConfiguration(WfConfigArrayItf sitesKey) throws WfException
	{
		// Clear whatever is already there
		sitesKey.RemoveAll();
		// Create the default sites
		WfConfigKeyItf item0 = null;
		WfConfigKeyItf item1 = null;
		WfConfigKeyItf item2 = null;
		try
		{
			item0 = sitesKey.AddItem();
			item1 = sitesKey.AddItem();
			item2 = sitesKey.AddItem();
			
			item0.Open();
			item0.SetString("name", "Vendor CDN");
			item0.SetString("url", "http://cdn-test.vendor.example/test.html");
			item0.SetString("body", "makat shemesh 4");

			item1.Open();
			item1.SetString("name", "Vendor CDN 1");
			item1.SetString("url", "http://cdn1-test.vendor.example/test.html");
			item1.SetString("body", "makat shemesh 4");

			item2.Open();
			item2.SetString("name", "Vendor CDN 2");
			item2.SetString("url", "http://cdn2-test.vendor.example/test.html");
			item2.SetString("body", "makat shemesh 4");
		}
		finally
		{
			CloseKeys(item0, item1, item2);
		}
	}
	
	/**
	 * Only the cnc item is ensured, with default 0 when absent.
	 */
	private void VerifyWeFiParams(WfConfigKeyItf key) throws WfException
	{
		try
		{
			key.Open();
			VerifyInt64Item(key, "cnc", 0);
		}
		finally
		{
			Close(key);
		}
	}
	
	/**
	 * Install params are opened, read and closed before the preferences key is opened, so the two
	 * are not open at the same time. key and installParams are set to null after their explicit
	 * Close so the finally block does not close them again. Only handles still open when an
	 * exception hits are closed there.
	 */
	private void VerifyPreferencesData(WfConfigKeyItf key) throws WfException
	{
		WfInstallParamsItf installParams = null;
		WfPreferencesItf prefs = null;
		try
		{
			// First, load install params and get the premium default
			// This is to this value that we init the preferences for default premium handling
			WfConfigWrapperItf wrapper = mConfigItf.GetWrapper();
			// get the install params
			installParams = wrapper.GetInstallParams();
			installParams.Open();
			TConnFilter defaultFilter = installParams.GetDefaultConnFilter();
			TSpotHandling defaultPremiumHandling = installParams.GetPremiumHandling();
			TSpotHandling defaultNonPublicHandling = installParams.GetNonPublicHandling();
			// Release the installParams
			installParams.Close();
			installParams = null;
			// Now, open and init the preferences without having install params in memory
			key.Open();
			VerifyBooleanValue(key, "connect_wifi", true);
			VerifyBooleanValue(key, "connect_cell", true);
			VerifyBooleanValue(key, "quality_time_slices", true);
			VerifyBooleanValue(key, "accept_terms_detect", true);
			VerifyBooleanValue(key, "accept_terms_detect", true);
			VerifyBooleanValue(key, "accept_terms_connect", false);
			VerifyBooleanValue(key, "sign_in_detect", true);
			VerifyBooleanValue(key, "sign_in_connect", false);
			VerifyFilterValue(key, defaultFilter);
			VerifyNonPublicHandlingField(key, defaultNonPublicHandling);
			VerifyChildNode(key, "spots");
			// Presence is captured before the raw key is closed, since VerifyPremiumHandling later
			// works only through the wrapper.
			boolean hasPremiumValue = (key.GetString("premium") != null);
			// Now that we init the config file, we don't need it in memory
			key.Close();
			key = null;
			// Open the preferences item and init premium default if needed
			prefs = wrapper.GetPreferencesConfig();
			prefs.Open();
			VerifyPremiumHandling(prefs, defaultPremiumHandling, hasPremiumValue);
			
		}
		finally
		{
			Close(installParams, prefs, key);
		}
	}
	
	/**
	 * These defaults apply only when the install params hold nothing valid. Whatever the install
	 * params end up holding is what VerifyPreferencesData copies into missing preference fields.
	 */
	private void VerifyInstallParamsData(WfConfigKeyItf key) throws WfException
	{
		try
		{
			key.Open();
			VerifyFilterValue(key, TConnFilter.SFL_NONE);
			VerifyPremiumHandlingField(key, TSpotHandling.CHN_ASK);
			VerifyNonPublicHandlingField(key, TSpotHandling.CHN_ASK);
			VerifyChildNode(key, "premium_list");
		}
		finally
		{
			Close(key);
		}
	}
	
	private void VerifyPremiumData(WfConfigKeyItf key) throws WfException
	{
		try
		{
			key.Open();
			VerifyChildNode(key, "providers");
		}
		finally
		{
			Close(key);
		}
	}
	
	private void VerifyWhiteData(WfConfigKeyItf key) throws WfException
	{
		try
		{
			key.Open();
			VerifyChildNode(key, "list");
		}
		finally
		{
			Close(key);
		}
	}
	
	/**
	 * Valid conn_filter values are none, wespot and favorite; anything else, or nothing, becomes
	 * the given default.
	 */
	private void VerifyFilterValue(WfConfigKeyItf key, TConnFilter defaultValue) throws WfException
	{
		ArrayList<WfStringAdapter> validValues = new ArrayList<WfStringAdapter>();
		// DON'T use the string adapters since we would like to report this failure...
		validValues.add(WfStringAdapter.Create("none"));
		validValues.add(WfStringAdapter.Create("wespot"));
		validValues.add(WfStringAdapter.Create("favorite"));
		VerifyStringItemValues(key, "conn_filter", validValues, WfConfEnumStr.TConnFilter2String(defaultValue));
	}
	
	private void VerifyPremiumHandlingField(WfConfigKeyItf key, TSpotHandling defaultValue) throws WfException
	{
		VerifySpotHandlingField(key, "premium", defaultValue);
	}
	
	private void VerifyNonPublicHandlingField(WfConfigKeyItf key, TSpotHandling defaultValue) throws WfException
	{
		VerifySpotHandlingField(key, "non_public", defaultValue);
	}
	
	/**
	 * Shared by the premium and non_public fields; the accepted values are connect, deny and ask.
	 */
	private void VerifySpotHandlingField(WfConfigKeyItf key, String fieldName, TSpotHandling defaultValue) throws WfException
	{
		ArrayList<WfStringAdapter> validValues = SpotHandlingValidValues();
		VerifyStringItemValues(key, fieldName, validValues, WfConfEnumStr.TSpotHandling2String(defaultValue));
	}
	
	/**
	 * A missing value, or one that GetPremiumHandling cannot read, is replaced by the default. A
	 * readable stored value is never overwritten.
	 */
	private void VerifyPremiumHandling(WfPreferencesItf prefs, TSpotHandling defaultValue, boolean hasValue) throws WfException
	{
		// If no custom premium handling has been saved, save the default one (as derived from the factory defaults)
		boolean alreadyHasValue = hasValue;
		try
		{
			// Only whether this throws matters; the returned value is discarded.
			prefs.GetPremiumHandling();
		}
		catch (WfException e)
		{
			alreadyHasValue = false;
		}
		if (!alreadyHasValue)
		{
			prefs.SetPremiumHandling(defaultValue);
		}
	}
	
	private ArrayList<WfStringAdapter> SpotHandlingValidValues()
	{
		ArrayList<WfStringAdapter> validValues = new ArrayList<WfStringAdapter>();
		// DON'T use the string adapters since we would like to report this failure...
		validValues.add(WfStringAdapter.Create("connect"));
		validValues.add(WfStringAdapter.Create("deny"));
		validValues.add(WfStringAdapter.Create("ask"));
		return validValues;
	}
	
	/**
	 * Unlike VerifyChildNode, the default_server child is created inline so its handle can be
	 * opened and its host and path defaulted.
	 */
	private void VerifyGeneralData(WfConfigKeyItf topKey) throws WfException
	{
		WfConfigKeyItf subKey = null;
		String defaultServerField = "default_server";
		try
		{
			topKey.Open();
			VerifyInt64Item(topKey, "bandwidth_skip", 2000);
			VerifyInt64Item(topKey, "bandwidth_duration", 5000);
			subKey = topKey.GetSub(defaultServerField);
			if (subKey == null)
			{
				subKey = topKey.CreateSub(defaultServerField);
			}
			subKey.Open();
			VerifyStringItem(subKey, "host", "gk.vendor.example");
			VerifyStringItem(subKey, "path", "/remoting/HessianService");
		}
		finally
		{
			CloseKeys(topKey, subKey);
		}
	}
	
	/**
	 * Rejects null or out-of-range values, with inclusive bounds. With min 0 and max 1, a stored 0
	 * or 1 stays, while 2 or -1 is overwritten.
	 */
	private static void VerifyInt32Item(WfConfigKeyItf key, String itemName, int minValue, int maxValue,
			int defaultValue) throws WfException
	{
		Integer intObj = key.GetInt32(itemName);
		if ((intObj == null) || (intObj < minValue) || (intObj > maxValue))
		{
			key.SetInt32(itemName, defaultValue);
		}
	}
	
	/**
	 * There is no range check: any stored long is kept, and only a missing one is set.
	 */
	private static void VerifyInt64Item(WfConfigKeyItf key, String itemName, long defaultValue) throws WfException
	{
		Long longObj = key.GetInt64(itemName);
		if (longObj == null)
		{
			key.SetInt64(itemName, defaultValue);
		}
		
	}
	
	/**
	 * Booleans are stored as int32 0 or 1, so true defaults to 1.
	 */
	private static void VerifyBooleanValue(WfConfigKeyItf key, String itemName, boolean defaultValue) throws WfException
	{
		int i = (defaultValue ? 1 : 0);
		VerifyInt32Item(key, itemName, 0, 1, i);
	}
	
	/**
	 * An empty string is kept here, unlike in VerifyStringItemExists, which treats it as absent.
	 */
	private static void VerifyStringItem(WfConfigKeyItf key, String itemName, String defaultValue) throws WfException
	{
		String value = key.GetString(itemName);
		if (value == null)
		{
			key.SetString(itemName, defaultValue);
		}
	}
	
	private static boolean VerifyStringItemExists(WfConfigKeyItf key, String itemName) throws WfException
	{
		String value = key.GetString(itemName);
		boolean result = ((value != null) && (!value.equals("")));
		return result;
	}
	
	/**
	 * The default is checked first, so a default outside validValues throws and fails the whole
	 * branch load before the key is touched. Matching uses String.equals, so "Ask" does not match
	 * "ask" and is overwritten.
	 */
	private static void VerifyStringItemValues(WfConfigKeyItf key, String itemName, ArrayList<WfStringAdapter> validValues,
			String defaultValue) throws WfException
	{
		if (!MatchAgainstValues(defaultValue, validValues))
		{
			// default value is not valid! - there is a bug - report
			throw new WfException("Default value \"" + defaultValue + "\" is invalid");
		}
		String value = key.GetString(itemName);
		if ((value == null) || !MatchAgainstValues(value, validValues))
		{
			key.SetString(itemName, defaultValue);
		}
	}
	
	private static void VerifyChildNode(WfConfigKeyItf key, String nodeName) throws WfException
	{
		if (key.GetSub(nodeName) == null)
		{
			key.CreateSub(nodeName);
		}
	}
	
	/**
	 * Linear scan that returns on the first equal entry. A null value never matches, because
	 * equals is called on the list entry.
	 */
	private static boolean MatchAgainstValues(String value, ArrayList<WfStringAdapter> validValues)
	{
		int size = validValues.size();
		boolean result;
		for (int i = 0; i < size; ++i)
		{
			WfStringAdapter adapter = validValues.get(i);
			String v = adapter.GetValue();
			if (v.equals(value))
			{
				result = true;
				return result;
			}
		}
		result = false;
		return result;
	}

	/**
	 * The overloads differ in whether the first handle is an array. Each skips null handles and
	 * closes in argument order.
	 */
	private static void CloseKeys(WfConfigArrayItf arr, WfConfigKeyItf key, WfConfigKeyItf otherKey)
	{
		CloseArray(arr);
		Close(key);
		Close(otherKey);
	}

	private static void CloseKeys(WfConfigKeyItf first, WfConfigKeyItf second, WfConfigKeyItf third)
	{
		Close(first);
		Close(second);
		Close(third);
	}

	private static void CloseKeys(WfConfigKeyItf first, WfConfigKeyItf second)
	{
		Close(first);
		Close(second);
	}

	/**
	 * Closes the wrapper objects first and the raw key last, skipping any null handle.
	 */
	private static void Close(WfInstallParamsItf installParams, WfPreferencesItf prefs, WfConfigKeyItf key)
	{
		if (installParams != null)
		{
			installParams.Close();
		}
		if (prefs != null)
		{
			prefs.Close();
		}
		Close(key);
	}
	
	private static void Close(WfConfigKeyItf key)
	{
		if (key != null)
		{
			key.Close();
		}
	}

	private static void CloseArray(WfConfigArrayItf arr)
	{
		if (arr != null)
		{
			arr.Close();
		}
	}
}
