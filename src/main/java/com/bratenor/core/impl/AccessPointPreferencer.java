/*
 * Keeps each BSSID's user preference in an in-memory list, which Create loads from the preferences
 * config. Lookups scan that list. SetUserPreference changes the list and, when something changed,
 * rewrites the whole stored array. A load failure is thrown back to Create, while a sync failure
 * is only logged.
 */
package com.bratenor.core.impl;

import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.wrap.WfConfigWrapper;
import com.bratenor.conf.wrap.WfPreferencesItf;
import com.bratenor.conf.wrap.WfSpotPreference;
import com.bratenor.conf.wrap.WfSpotPreferenceArrayItf;
import com.bratenor.conf.wrap.WfSpotPreferenceItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.type.TUserPreference;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * encapsulates user preferences, i.e: CRUD API + caching in the case of volatile config etc.
 *
 */
public class AccessPointPreferencer implements WfUnknownItf{

	/**
	 * Module tag for the log lines written here.
	 */
	private static final String mModule = "ApPref";
	
	/**
	 * Lookups and updates act on the first entry whose BSSID matches.
	 */
	ArrayList<WfSpotPreferenceItf> mList = null;
	WfConfigWrapper mConf = null;

	/**
	 * Create is the only way to build one, because Construct must run to load the stored
	 * preferences.
	 */
	public static AccessPointPreferencer Create() throws WfException{
		AccessPointPreferencer self = new AccessPointPreferencer();
		self.Construct();
		return self;
	}
	/**
	 * Linear scan that returns UPRF_NONE when no entry matches.
	 */
	public TUserPreference GetUserPreference(Bssid bssid){
		TUserPreference ret = TUserPreference.UPRF_NONE;
		final int size = mList.size();
		for(int i = 0; i < size; ++i){
			WfSpotPreferenceItf el = mList.get(i);
			Bssid bs = el.GetBssid();
			if(bs.equals(bssid)){
				ret = el.GetPreference();
				break;
			}
		}
		return ret;
	}
	public void SetUserPreference(Bssid bssid, TUserPreference pref){
		boolean change = DoSetUserPreference(bssid, pref);
		if(change){
			Sync();
		}
	}
	/**
	 * Returns true only when the list changed. UPRF_NONE is never stored: it removes a matching
	 * entry, so a missing entry and NONE mean the same thing. For example, an entry set to NONE
	 * gives true; no entry set to NONE gives false.
	 */
	private boolean DoSetUserPreference(Bssid bssid, TUserPreference pref){
		boolean sync = false;
		final int size = mList.size();
		int i = 0;
		for(i = 0; i < size; ++i){
			WfSpotPreferenceItf el = mList.get(i);
			Bssid bs = el.GetBssid();
			if(bs.equals(bssid)){
				if(pref == el.GetPreference()){//no change is needed
					sync = false;
				}
				else{
					if(pref == TUserPreference.UPRF_NONE){
						// This is safe inside the loop because the method returns right after
						// removing.
						mList.remove(i);
					}
					else{
						el.SetUserPreference(pref);
					}
					sync = true;
				}
				return sync;
			}
		}
		
		if(pref == TUserPreference.UPRF_NONE){
			sync = false;
		}
		else{
			WfSpotPreference s = WfSpotPreference.Create(bssid, pref);
			WfSpotPreferenceItf si = (WfSpotPreferenceItf)s;
			mList.add(si);
			sync = true;
		}
		return sync;
	}
	/**
	 * Clears the stored array, then re-adds every list entry in order. If this fails partway, the
	 * in-memory list stays changed and the stored array may be left partial.
	 */
	private void Sync(){
		WfPreferencesItf preferencesConfig = null;
		WfSpotPreferenceArrayItf prefArray = null;
		try{
			preferencesConfig = mConf.GetPreferencesConfig(); 
			preferencesConfig.Open();
			prefArray = preferencesConfig.GetOrCreateSpotPreferences();
			prefArray.Open();
			prefArray.RemoveAll();
			
			final int size = mList.size();
			for(int i = 0; i < size; ++i){
				WfSpotPreferenceItf el = mList.get(i);
				Bssid bs = el.GetBssid();
				TUserPreference pref = el.GetPreference();
				prefArray.AddSpotPreference(bs, pref);
			}
		}
		catch(WfException e){
			if(WfLog.mLevel >= 2){
				WfLog.Warn(mModule, new StringBuilder("Cannot sync user preference: ").append(e.toString()));
			}
		}
		finally{
			// Closes whatever was opened, on success or failure.
			ClosePrefArray(preferencesConfig, prefArray);
		}
	}
	/**
	 * Closes in the reverse of the open order. A null argument means that object was never
	 * obtained.
	 */
	private void ClosePrefArray(WfPreferencesItf preferencesConfig,	WfSpotPreferenceArrayItf prefArray) {
		if(prefArray != null){
			prefArray.Close();
		}
		if(preferencesConfig != null){
			preferencesConfig.Close();
		}
	}
	private AccessPointPreferencer(){
	}
	/**
	 * The list must exist before Load appends to it.
	 */
	private void Construct() throws WfException{
		mList = new ArrayList<WfSpotPreferenceItf>();
		WfConfigItf config = CoreFactory.GetConfig();
		mConf = WfConfigWrapper.Create(config);
		Load();
	}
	/**
	 * Appends each stored preference to the list. Any WfException is rethrown to Create after the
	 * objects are closed.
	 */
	private void Load() throws WfException{
		WfPreferencesItf preferencesConfig = null;
		WfSpotPreferenceArrayItf prefArray = null;
		try{
			preferencesConfig = mConf.GetPreferencesConfig(); 
			preferencesConfig.Open();
			prefArray = preferencesConfig.GetOrCreateSpotPreferences();
			prefArray.Open();
			int size = prefArray.Size();
			for(int i = 0; i < size; ++i){
				WfSpotPreferenceItf confPref = prefArray.GetSpotPreference(i);
				mList.add(confPref);
			}
		}
		catch(WfException e){
			throw e;
		}
		finally{
			ClosePrefArray(preferencesConfig, prefArray);
		}
	}
	
}
