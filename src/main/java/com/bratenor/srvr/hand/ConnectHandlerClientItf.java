/*
 * Callbacks the connect handler uses to report a successful connect reply, network tuning values
 * and the topology interval to its owner.
 */
package com.bratenor.srvr.hand;

import com.bratenor.types.hes.TConnType;

import wefi.cl.AddressRes;
import wefi.cl.LocationRes;
import wefi.cl.PublicInfoRes;

public interface ConnectHandlerClientItf extends HandlerBaseClientItf
{
	public void ConnectHandler_OnSuccessfulConnect(TConnType connType, long cnr, AddressRes addr, PublicInfoRes pub, LocationRes loc);
	/**
	 * PC responses pass -1 for transTimeout, since only the mobile network section carries one.
	 */
	public void ConnectHandler_OnNetworkConfig(int maxSpotCount, int pktRetry,	int pktTimeout, int transTimeout);
	/**
	 * Called only for PC responses whose topology interval is positive.
	 */
	public void ConnectHandler_OnTopologyInterval(int interval);
}
