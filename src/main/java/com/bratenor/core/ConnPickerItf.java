package com.bratenor.core;

import com.bratenor.lang.WfUnknownItf;

/**
 * WeFi conn picker interface to pick next connection option.
 * This iteration sequence makes it easier to avoid locking the ApMgr for a long time.
 * ApMgr may change it's lists in-between two calls to pick the next connection option.
 * Returned items are links to entities that should exist (at least for some time) inside the ApMgr.
 */
public interface ConnPickerItf extends WfUnknownItf
{
	/**
	 *  Pick the next connection option according to ordering preference, all items shall be returned.
	 * @return The next item iterated (by caller), may return null if no more items.
	 */
	public ConnPickerItemItf GetNext();
	
	/**
	 * Restart assuming that the list of items may have changed.
	 */
	public void RestartIteration();
}
