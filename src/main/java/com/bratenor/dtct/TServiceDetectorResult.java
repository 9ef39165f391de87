package com.bratenor.dtct;

/**
 * Represents internet state after Ap is connected and complete Captive detection 
 */
public enum TServiceDetectorResult
{
	/**
	 * The declared order sets ordinal(), so reordering changes any ordinal-based value.
	 */
	WF_SERVICE_NO_INTERNET,  // No Internet connection exists
	WF_SERVICE_INTERNET,  // Full Internet connection without or with captive exists
	WF_SERVICE_CAPTIVE,   // Ap presents capture and most of access to it is needed
}
