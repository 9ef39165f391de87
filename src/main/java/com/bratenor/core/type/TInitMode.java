package com.bratenor.core.type;

/** Initialization mode. Practically, distinct between a regular initialization and
 * initialization done just after installation. */
public enum TInitMode {
	/**
	 * No explicit ids, so any ordinal-based use depends on this declaration order.
	 */
	INM_REGULAR,
	INM_FIRST_RUN_AFTER_INSTALL	
}
