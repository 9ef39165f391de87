package com.bratenor.core.type;

/** This is a simple enumeration providing full user preference
 * per AP. */
public enum TUserPreference {
	/**
	 * Exactly one of these applies per AP; UPRF_NONE means neither homespot nor blacklist.
	 */
	UPRF_NONE,
	UPRF_HOMESPOT,
	UPRF_BLACKLIST
}
