package com.bratenor.core.type;

/** This is a simple enumeration providing information
 *  regarding current Internet connection. */
public enum TInternetStatus {
	/**
	 * Unknown is kept as a separate value from WF_NO_INTERNET, so a status not yet known is
	 * distinct from no Internet.
	 */
	WF_INTERNET_UNKNOWN,
	WF_NO_INTERNET,
	WF_INTERNET_VERIFIED
}
