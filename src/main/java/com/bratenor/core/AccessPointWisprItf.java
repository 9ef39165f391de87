package com.bratenor.core;

import com.bratenor.lang.WfUnknownItf;

/**
 * WISPr details of an access point, obtained through AccessPointItf.GetWisprDetails.
 */
public interface AccessPointWisprItf extends WfUnknownItf {
	/**
	 * @return Network-Id to be used by GUI for displaying the network name.
	 * The NI may be found either in the hot-spot's db-file, or in the network-id
	 * returned by the broker.
	 */
	public String GetNetworkId();
	
	/**
	 * @return Logoff URL, received during the WISPr login.
	 */
	public String GetLogoffUrl();
}
