/*
 * A single-value enum passed to AccessPoint.SetMapping along with the coordinates.
 */
package com.bratenor.core.type;

/** Who set the location of a spot. */
public enum TMappingOrigin {
	MPO_MAPPED_BY_CLIENT	// set on this device, reported to the server with the next topology
}
