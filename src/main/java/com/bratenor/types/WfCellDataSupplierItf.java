package com.bratenor.types;

import com.bratenor.lang.WfUnknownItf;

/**
 * A helper interface used to get current cell data (if supported)
 * 
 * 
 */
public interface WfCellDataSupplierItf extends WfUnknownItf {

	// //////////////////////////////////////////////////
	// Public interface
	// //////////////////////////////////////////////////

	/**
	 * Accesses current cell data
	 * 
	 * @return Cell data
	 */
	public WfCellItf GetCellData();
}
