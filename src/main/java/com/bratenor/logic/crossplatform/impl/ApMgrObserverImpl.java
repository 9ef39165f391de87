/*
 * Adapts the access-point manager's callbacks to the app engine. Only change notifications have an
 * effect: each one asks the engine's AP list manager to rebuild its list. Neither opaque factory
 * creates an object; both return null, and the disconnect request is a no-op.
 */
package com.bratenor.logic.crossplatform.impl;

import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TEncMode;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

import logic.Engine;

public class ApMgrObserverImpl implements ApMgrObserverItf{

	@Override
	public void ApMgr_OnChange() {
		// Runs on every change notification, so the list is recomputed from scratch each time.
		Engine.m_apListMan.refreshApList();
	}

	@Override
	public WfUnknownItf ApMgr_CreateBssidSpecificOpaque(
			Bssid bssid, WfUnknownItf platformSpecificData) {
		// No per-BSSID data is attached; callers receive null.
		return null;
	}

	@Override
	public WfUnknownItf ApMgr_CreateSharedOpaque(
			TBeaconType beaconType, Ssid ssid, TEncMode encMode,
			WfUnknownItf platformSpecificData) {
		// No data shared across one SSID is attached either.
		return null;
	}

	@Override
	public void ApMgr_ShouldDisconnectFromSpot() {
		
	}



}
