package com.bratenor.conf.wrap;

import com.bratenor.core.type.TUserPreference;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Bssid;

/**
 * This interface represents a key <code>spot_preference</code>
 * of the WeFi configuration file.
 * The point is to provide to the SDK user an interface where he can get a set
 * of the values defined in this key.
 **/
public interface WfSpotPreferenceItf extends WfUnknownItf 
{
	/**
	 * @return The BSSID of a spot for which a user preference has been defined.
	 */
	public Bssid GetBssid();
	
	/**
	 * @return The user preference.
	 */
	public TUserPreference GetPreference();

    /**
	 * @param pref The user preference to set for the spot.
	 */
	public void SetUserPreference(TUserPreference pref);
}
