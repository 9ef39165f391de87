package com.bratenor.core.impl;

import com.bratenor.lang.WfUnknownItf;

import wefi.cl.CaptiveReq;
import wefi.cl.LocationReq;
import wefi.cl.WispInfoReq;

/**
 * encapsulate access point interface for all relevant souls other than AP itself
 */
public interface AccessPointInternalItf extends WfUnknownItf{
	/**
	 * Local-measurement flag and the request objects used in reports to the server.
	 */
	public boolean IsAccessMeasuredLocally();
	public CaptiveReq GetCaptiveReq();
	public WispInfoReq GetWispInfoReq();
	public LocationReq GetLocationReq();
}
