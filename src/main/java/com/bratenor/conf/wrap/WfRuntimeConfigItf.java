/*
 * Contract of the runtime branch view: Open and Close bracket access. The bandwidth test url and
 * latency host are read and written as strings, the server talk interval as milliseconds with an
 * auto-update flag, and verification sites through an array wrapper or a copied list.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * The /wefi/runtime branch: values the server may change while the engine runs.
 */
public interface WfRuntimeConfigItf extends WfUnknownItf
{
	void Open() throws WfException;

	void Close();

	String GetBandwidthTestUrl() throws WfException;

	/**
	 * A null url removes the stored one.
	 */
	void SetBandwidthTestUrl(String url) throws WfException;

	/**
	 * Full config path of the bandwidth test url, as observers are told it.
	 */
	String GetBandwidthTestUrlPath();

	/**
	 * Returns the bandwidth test url and registers the observer for its later changes.
	 */
	String GetBandwidthTestUrlAndRegister(WfConfigObserverItf observer) throws WfException;

	String GetLatencyHost() throws WfException;

	/**
	 * A null host removes the stored one.
	 */
	void SetLatencyHost(String host) throws WfException;

	long GetServerTalkIntervalMilli() throws WfException;

	/**
	 * Takes milliseconds, the same unit the getter returns.
	 */
	void SetServerTalkIntervalMilli(long milli) throws WfException;

	boolean GetServerTalkerIntervalAutoUpdate() throws WfException;

	/**
	 * Creates the stored array when it does not exist yet, so a wrapper is always returned.
	 */
	WfVerificationSiteArrayItf GetOrCreateVerificationSites() throws WfException;

	ArrayList<WfVerificationSiteItf> GetVerSites() throws WfException;
}
