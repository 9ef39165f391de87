package com.bratenor.core.type;

/** This is a simple enumeration providing a GUI group for each
* AP.
 */
public enum TGuiGroup {
	/**
	 * No explicit ids, so any ordinal-based use depends on this declaration order.
	 */
	GGP_APPROVED,	// Ap is approved and configured in user preferences
	GGP_PUBLIC,		// Ap is public
	GGP_OTHERS,
	GGP_SIGN_IN,	// Ap login (captive portal) is required.
	GGP_LOCKED,		// Ap is locked and credentials are required.
}
