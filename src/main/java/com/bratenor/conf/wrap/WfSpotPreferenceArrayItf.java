package com.bratenor.conf.wrap;

import com.bratenor.core.type.TUserPreference;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Bssid;
import com.bratenor.xcpt.WfException;

/**
 * This interface is the representation of an entire spot preference array
 * (spot_preference) in the configuration file.
 * The point is to provide to the SDK user an interface where he can add,
 * get, and remove preferences.
 */
public interface WfSpotPreferenceArrayItf extends WfUnknownItf 
{
    /**
	 * Add a new spot with it's user preference
	 * @param bssid Bssid to be saved as a user preference.
	 * @param pref User preference for the added spot described by the Bssid.
	 * @throws WfException Failed to add preference.
	 */
	public void AddSpotPreference(Bssid bssid, TUserPreference pref) throws WfException;
	
	/**
	 * Close the array
	 */
	public void Close();

    /**
	 * Get the desired spot_preference of index <code>index</code>.
     * @param index - spot_preference's index in the array.
     * @return the requested spot_preference.
     * @throws WfException Illegal index.
     */
	public WfSpotPreferenceItf GetSpotPreference(int index) throws WfException;

    /**
	 * Definition of a predicate that tells if this is ready to be used.
     * Array is "OPEN" after calling method Open, "CLOSED" after calling
     * method Close.
	 */
	public boolean IsOpen();

	/**
	 * Open the array.
	 * @throws WfException
	 */
	public void Open() throws WfException;
	
	/**
	 * Remove all the spots' preference
	 */
	public void RemoveAll() throws WfException;
	
	/**
	 * Remove the spot's preference with index <code>index</code>
	 * @param index index of a spot in the spot preference list
	 * @throws WfException Illegal index
	 */
	public void RemoveSpotPreference(int index) throws WfException;

    /**
	 * This method returns the size of the array.
     * @return size.
     */
	public int Size();
}
