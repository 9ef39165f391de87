package com.bratenor.core;

import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.WfCellItf;

/**
 * Interface to a an opportunity for a join/connect request.
 */
public interface ConnPickerItemItf extends WfUnknownItf
{
	/**
	 * If Wi-Fi access point.
	 * @return AccessPointItf that qualifies to be a connection candidate.
	 */
	public AccessPointItf GetAccessPoint();
	
	/**
	 * If Cellular network.
	 * @return WfCellItf as a connection that may be picked up.
	 * Cellular details as needed by the platform in order to join / resume
	 * a specific network.
	 */
	public WfCellItf GetCellular();

	/**
	 * @return The type of item: Cell or AccessPoint (else may be unknown).
	 */
	public TConnPickerItemType GetType();
}
