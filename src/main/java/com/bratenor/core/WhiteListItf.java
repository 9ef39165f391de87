package com.bratenor.core;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Ssid;

/**
 * The carrier's white list of network names.
 */
public interface WhiteListItf extends WfUnknownItf
{
	/**
	 * @return True if the SSID is in the white list.
	 */
	public boolean IsIncluded(Ssid ssid);
}
