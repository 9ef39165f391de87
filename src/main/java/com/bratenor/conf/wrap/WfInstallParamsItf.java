/*
 * Contract for reading install-time defaults: the connection filter, premium and non-public spot
 * handling, and the premium deny period. Open must come before the getters and Close after them.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.TConnFilter;
import com.bratenor.conf.TSpotHandling;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

public interface WfInstallParamsItf extends WfUnknownItf
{
	void Open() throws WfException;

	void Close();

	/*
	 * Default connection filter
	 */
	TConnFilter GetDefaultConnFilter() throws WfException;

	/*
	 * Premium spot handling
	 */
	TSpotHandling GetPremiumHandling() throws WfException;

	/*
	 * Non-Public spot handling
	 */
	TSpotHandling GetNonPublicHandling() throws WfException;

	long GetPremiumDenyPeriod() throws WfException;

}
