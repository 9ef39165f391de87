/*
 * Callbacks for a bandwidth measurement: connecting, measuring started, success in bits per
 * second, or failure with a reason, each also carrying a connection type, platform data and
 * context.
 */
package com.bratenor.net.util;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TConnType;

public interface WfBandwidthFinderObserverItf extends WfUnknownItf {

    void BandwidthFinder_OnStartMeasuring(String url, TConnType connType, Object platformData, Object context);

    void BandwidthFinder_OnSuccess(long bwBitsPerSecond, TConnType connType, Object platformData, Object context);

    void BandwidthFinder_OnFailure(TBandwidthFailure reason, TConnType connType, Object platformData, Object context);

    void BandwidthFinder_OnConnecting(String url, TConnType connType, Object platformData, Object context);
}
