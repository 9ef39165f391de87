/*
 * Carries one topology field: the setter from DataSetterTopologyItf stores the local IP as given,
 * and readers read the public field directly.
 */
package com.bratenor.srvr.hand;

import com.bratenor.srvr.DataSetterTopologyItf;

/**
 * Filled by the data supplier before the topology request is built; TopologyHandler reads the
 * public member.
 */
public class TopologyData implements DataSetterTopologyItf
{
	@Override
	public void SetClientLocalIp(String clientLocalIp)
	{
		mClientLocalIp = clientLocalIp;
	}

	/**
	 * Null until SetClientLocalIp runs; any later call overwrites it.
	 */
	public String mClientLocalIp;
}
