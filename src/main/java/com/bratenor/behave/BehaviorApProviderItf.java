package com.bratenor.behave;

import com.bratenor.lang.WfUnknownItf;

	/*
	 * User of BehaviorMgr implements this interface to respond to 
	 * get CNR data requests
	 */
public interface BehaviorApProviderItf extends WfUnknownItf
{
		// Provide list of known APs and best AP
	void BehaviorApProvider_GetList(BehaviorApProviderListItf list);
	// number of Wi-Fi candidates
	int BehaviorApProvider_GetNumWiFiCandidates();
}
