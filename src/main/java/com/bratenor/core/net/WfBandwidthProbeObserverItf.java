package com.bratenor.core.net;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.util.TBandwidthFailure;
import com.bratenor.types.hes.TConnType;

/** Interface with the events that happen during the bandwidth
 * measurement.*/
public interface WfBandwidthProbeObserverItf extends WfUnknownItf {
    // We are ready to create the Socket and connect
    public void BandwidthProbe_OnConnecting(String url, TConnType connType, Object platformSpecific);
    // Connection took place. Now, sending the request to the peer
    public void BandwidthProbe_OnStartMeasuring(String url, TConnType connType, Object platformSpecific);
    // We have a final analyzed result
    public void BandwidthProbe_OnSuccess(long bitsPerSecond, TConnType connType, Object platformSpecific);
    /** Failure in process. Called when a processing error occurs.
     */
    public void BandwidthProbe_OnFailure(TBandwidthFailure reason, TConnType connType, Object platformSpecific);
}
