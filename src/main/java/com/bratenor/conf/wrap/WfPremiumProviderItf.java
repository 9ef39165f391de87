/*
 * Exposes only the provider's name; the SSID stays inside the resolver.
 */
package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;

/**
 * A premium provider known from the /wefi/premium branch.
 */
public interface WfPremiumProviderItf extends WfUnknownItf
{
	String Name();
}
