package com.bratenor.core.net;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.util.TBandwidthFailure;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;

/** Invoke bandwidth measurements.*/
public interface WfBandwidthProbeItf extends WfUnknownItf {
	/** Start bandwidth measurement.
	 * @param connType is the type of the current connection.
	 * @param platformSpecific is an object that has specific data about the connection implemented by the
	 *                         user of this class. It is 'stamped' and is returned when events are fired.
	 * @throws WfException */
	public void Start(TConnType connType, Object platformSpecific) throws WfException;
	/** Convert failure to string.
	 * @param reason is the type of failure
	 * @return a textual string representing the failure type*/
	public String TBandwidthFailure2String(TBandwidthFailure reason);
}
