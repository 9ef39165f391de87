package com.bratenor.core.type;

/** This is a simple enumeration providing a group name for each
* AP. */
public enum TPreferenceGroup {
	PRG_UNSET,
	PRG_HOME,	// Ap is home ap
	PRG_PREFERRED,  // Ap is preferred (configured by preferences)
	PRG_PREMIUM_WITH_CREDS,		// Ap is premium and credentials exists for it
	PRG_APPROVED,	// Ap is approved and configured in user preferences
	PRG_PUBLIC_FREE,	// Ap is public and free
	PRG_INTERNET_VERIFIED,	// Internet is verified from this AP
	PRG_OPEN,		// Ap is open (not requiring any credentials) and was not-verified so far
	PRG_PAID,       // Ap is paid
	PRG_UNLIKELY,   // Ap is "bad" or cannot be connected to for some reason
	PRG_UNDETECTABLE,   // Ap is undetectable (not visible)
	PRG_FILTERED_OUT,   // Ap is "filtered out" by user preferences
	/**
	 * As the last constant, its ordinal is 12, the number of groups before it. New groups must go
	 * above it to keep that true.
	 */
	PRG_MAXIMUM,
}
