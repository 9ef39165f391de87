/*
 * Wraps a configuration array so that each item key holds one spot preference as two strings: a
 * BSSID and an attribute word. Create builds the instance and fills a static two-entry table that
 * maps HOMESPOT to "home" and BLACKLIST to "deny". Adding a preference converts it to its word
 * through that table, and reading converts the word back, so no other preference value can be
 * written or read. Add, Get, RemoveAll and RemoveSpotPreference throw unless the array is open,
 * and each key they touch is opened and then closed again before they return.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigArrayItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.core.type.TUserPreference;
import com.bratenor.types.Bssid;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

public class WfSpotPreferenceArray implements WfSpotPreferenceArrayItf {
	// Config Array
	private WfConfigArrayItf mConfigArray;

//////////////// Public Methods //////////////////////////////
	public static WfSpotPreferenceArray Create(WfConfigArrayItf configArray) {
		// The constructor clears the shared table, so Construct must run next to refill it;
		// without it the table stays null and later conversions fail with a NullPointerException.
		WfSpotPreferenceArray self = new WfSpotPreferenceArray(configArray);
		self.Construct();
		return self;
	}

	// WfSpotPreferenceArrayItf implementation
	public void AddSpotPreference(Bssid bssid, TUserPreference pref)
			throws WfException {
		VerifyOpen("Add");

		// The "NONE" preference cannot be stored
		if (pref == TUserPreference.UPRF_NONE) {
			throw new WfException("Cannot add preference \"NONE\"");
		}

		// Add a new key and fill it with the preference
		WfConfigKeyItf prefKey = null;
		try {
			// Example: BLACKLIST with a BSSID stores the BSSID text under "bssid" and "deny" under
			// "attr"; a preference missing from the table makes ConfigAttr throw, and the catch
			// below rewraps that.
			prefKey = mConfigArray.AddItem();
			prefKey.Open();
			prefKey.SetString(mBssid, bssid.toString());
			prefKey.SetString(mAttr, ConfigAttr(pref));
		} catch (WfException e) {
			// Only WfException is rewrapped, which keeps the original text in the new message; the
			// finally block still runs.
			throw new WfException("Failed to add preference: " + e.toString());
		} finally {
			// prefKey stays null when AddItem throws, and SafeCloseKey tolerates that.
			SafeCloseKey(prefKey);
		}
	}

	public void Close() {
		mConfigArray.Close();
	}

	public WfSpotPreferenceItf GetSpotPreference(int index) throws WfException {
		VerifyOpen("get");

		WfConfigKeyItf prefKey = null;
		WfSpotPreferenceItf pref;
		try {
			// Errors from GetItem, such as a bad index, propagate unchanged because there is no
			// catch here.
			prefKey = mConfigArray.GetItem(index);
			prefKey.Open();

			// The key is read while still open; if the entry is malformed, PrefFromKey throws and
			// the finally block still closes the key.
			pref = PrefFromKey(prefKey);
		} finally {
			SafeCloseKey(prefKey);
		}

		return pref;
	}

	public boolean IsOpen() {
		return mConfigArray.IsOpen();
	}

	public void Open() throws WfException {
		mConfigArray.Open();
	}

	public void RemoveAll() throws WfException {
		VerifyOpen("RemoveAll");
		mConfigArray.RemoveAll();
	}

	public void RemoveSpotPreference(int index) throws WfException {
		VerifyOpen("RemoveSpotPreference");
		mConfigArray.RemoveItem(index);
	}

	public int Size() {
		return mConfigArray.Size();
	}

	// ///////////// Class Private Methods ///////////////////////////////////
	private WfSpotPreferenceArray(WfConfigArrayItf configArray) {
		mConfigArray = configArray;
		// Every construction resets this table, which all instances share, and Construct then
		// rebuilds it with the same two entries.
		mPrefAttrs = null; // static variable
	}

	private void Construct() {
		// This is always true right after the constructor, since the constructor nulls the table.
		if (mPrefAttrs == null) {
			mPrefAttrs = new ArrayList<WfSpotPrefAttr>();
			AddPrefAttr(TUserPreference.UPRF_HOMESPOT, mHome);
			AddPrefAttr(TUserPreference.UPRF_BLACKLIST, mDeny);
		}
	}

	private void AddPrefAttr(TUserPreference pref, String configAttr) {
		WfSpotPrefAttr item = WfSpotPrefAttr.Create(pref, configAttr);
		mPrefAttrs.add(item);
	}

	/**
	 * Linear search over the table; any preference other than HOMESPOT and BLACKLIST falls through
	 * to the exception.
	 */
	private String ConfigAttr(TUserPreference pref) throws WfException {
		int count = mPrefAttrs.size();
		WfSpotPrefAttr item;
		for (int i = 0; i < count; i++) {
			item = mPrefAttrs.get(i);
			if (item.GetPref() == pref) {
				return item.GetConfigAttr();
			}
		}

		throw new WfException("UserPreference " + pref
				+ " does not have a configuration attribute");
	}

	/**
	 * Static so that the static PrefFromKey can call it; it relies on the table filled by an
	 * earlier Create.
	 */
	private static TUserPreference ConfigAttr2UserPref(String configAttr)
			throws WfException {
		int count = mPrefAttrs.size();
		WfSpotPrefAttr item;
		for (int i = 0; i < count; i++) {
			item = mPrefAttrs.get(i);
			// configAttr is non-empty here because PrefFromKey checks it first; any word other
			// than "home" or "deny" reaches the exception.
			if (configAttr.equals(item.GetConfigAttr())) {
				return item.GetPref();
			}
		}

		throw new WfException("Unknown user preference attribute: "
				+ configAttr);
	}

	private static void SafeCloseKey(WfConfigKeyItf key) {
		if (key != null) {
			key.Close();
		}
	}

	private void VerifyOpen(String who) throws WfException {
		if (!mConfigArray.IsOpen()) {
			throw new WfException("Verification array is not open (" + who
					+ ")");
		}
	}

	// ////////////////////// Class static methods ///////////
	private static WfSpotPreferenceItf PrefFromKey(WfConfigKeyItf prefKey)
			throws WfException {
		String bssidStr = prefKey.GetString(mBssid);
		String attr = prefKey.GetString(mAttr);

		// Both values are checked before conversion, so a missing field gives a specific message
		// instead of a parse or lookup failure.
		VerifyNotEmpty(bssidStr, "Spot user-preference entry has no BSSID");
		VerifyNotEmpty(attr, "Spot user-preference entry has no attribute");

		Bssid bssid = Bssid.FromString(bssidStr);
		TUserPreference pref = ConfigAttr2UserPref(attr);

		WfSpotPreference prefObj = WfSpotPreference.Create(bssid, pref);

		return prefObj;
	}

	private static void VerifyNotEmpty(String str, String errMsg)
			throws WfException {
		if (str == null || str.length() == 0) {
			throw new WfException(errMsg);
		}
	}

	// Class data
	private static final String mBssid = "bssid";
	private static final String mAttr = "attr";
	private static final String mHome = "home";
	private static final String mDeny = "deny";

	/**
	 * Shared by all instances and rebuilt on every Create.
	 */
	private static ArrayList<WfSpotPrefAttr> mPrefAttrs;
}
