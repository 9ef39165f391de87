package com.bratenor.core;

import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TEncMode;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

/**
 * Access point manager observer definition.
 */
public interface ApMgrObserverItf {

	/**
	 * Receives the current opaque for the BSSID so the observer can return it or build a new one.
	 */
	WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid bssid, WfUnknownItf existing);

	/**
	 * Keyed by type, SSID and encryption mode rather than BSSID, so one opaque can serve several
	 * access points of the same network.
	 */
	WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType type, Ssid ssid, TEncMode encMode, WfUnknownItf existing);

	/**
	 * This method is called by the Access Point Manager after there was a significant
	 * update - typicallty when new scan has arrived.
	 * Note that it is not called if AP was updated due to gettting new service-profile information from a
	 * service-provider (this could keep on calling with a high repetition rate)
	 */
	public void ApMgr_OnChange();
	
	/**
	 * This call is called when the current spot should be disconnected due to the spot is blacklist
	 */
	void ApMgr_ShouldDisconnectFromSpot();
}
