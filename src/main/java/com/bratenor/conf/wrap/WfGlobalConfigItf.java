/*
 * View of the general branch: the nested default server view plus two bandwidth test timings in
 * milliseconds, read between Open and Close.
 */
package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * The /wefi/general branch.
 */
public interface WfGlobalConfigItf extends WfUnknownItf
{
	void Open() throws WfException;

	void Close();

	WfDefaultServerConfigItf GetDefaultServer() throws WfException;

	long GetBandwidthSkipMilli() throws WfException;

	long GetBandwidthDurationMilli() throws WfException;
}
