package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Ssid;

/**
 * Finds the premium provider of a network. Both lookups return null when there is none.
 */
public interface WfPremiumResolverItf extends WfUnknownItf
{
	WfPremiumProviderItf GetProvider(Ssid ssid);

	WfPremiumProviderItf GetProviderByName(String name);
}
