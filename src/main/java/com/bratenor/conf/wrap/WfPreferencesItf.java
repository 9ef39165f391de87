package com.bratenor.conf.wrap;

import com.bratenor.conf.TConnFilter;
import com.bratenor.conf.TSpotHandling;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

public interface WfPreferencesItf extends WfUnknownItf
{
	void Open() throws WfException;

	void Close();

	/*
	 * Connect on WiFi allowed
	 */
	void SetConnectWifi(boolean value) throws WfException;
	/**
	 * Stored as int32 1 or 0. Any stored non-zero value reads as true.
	 */
	boolean GetConnectWiFi() throws WfException;
	/*
	 * Connect on cell allowed
	 */
	void SetConnectCell(boolean value) throws WfException;
	boolean GetConnectCell() throws WfException;

	/*
	 * Terms & Conditions on Hotspot Detection
	 */
	void SetAcceptTermsDetect(boolean value) throws WfException;
	boolean GetAcceptTermsDetect() throws WfException;
	/*
	 * Terms & Conditions on Connect
	 */
	void SetAcceptTermsConnect(boolean value) throws WfException;
	boolean GetAcceptTermsConnect() throws WfException;
	/*
	 * Sign-in on detect
	 */
	void SetSignInDetect(boolean value) throws WfException;
	boolean GetSignInDetect() throws WfException;
	/*
	 * Sign-in on Connect
	 */
	void SetSignInConnect(boolean value) throws WfException;
	boolean GetSignInConnect() throws WfException;
	/*
	 * per spot preferences
	 */
	WfSpotPreferenceArrayItf GetOrCreateSpotPreferences() throws WfException;
	/*
	 * connection filter
	 */
	TConnFilter GetConnFilter() throws WfException;
	void SetConnFilter(TConnFilter filter) throws WfException;

	/*
	 * Premium spot handling
	 */
	void SetPremiumHandling(TSpotHandling handling) throws WfException;
	/**
	 * May write: an expired deny is stored back as ask with the current timestamp. Can throw
	 * WfException on a malformed stored value.
	 */
	TSpotHandling GetPremiumHandling() throws WfException;

	/*
	 * Non-Public spot handling
	 */
	TSpotHandling GetNonPublicHandling() throws WfException;
	/**
	 * Stored as a bare name with no timestamp, so it never expires by itself.
	 */
	void SetNonPublicHandling(TSpotHandling handling) throws WfException;
	// quality time slices configuration parameter
	void SetUseQualityTimeSlices(boolean value) throws WfException;
	boolean GetUseQualityTimeSlices() throws WfException;
}
