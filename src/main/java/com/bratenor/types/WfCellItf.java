package com.bratenor.types;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellSignal;

/**
 * Abstract interface that contains current cell data
 * 
 * 
 */
public interface WfCellItf extends WfUnknownItf {

	// //////////////////////////////////////////////////
	// Public interface
	// //////////////////////////////////////////////////

	/**
	 * Accesses Access Point Name
	 * 
	 * @returns Access Point Name
	 */
	public String GetApn();

	/**
	 * Accesses current Cell ID
	 * 
	 * @returns Cell ID
	 */
	public String GetCellId();

	/**
	 * Accesses current IMSI which is used to identify the user of a cellular
	 * network and is a unique identification associated with all cellular
	 * networks.
	 * 
	 * @returns IMSI
	 */
	public long GetImsi();

	/**
	 * Accesses local area code
	 * 
	 * @returns Local area code
	 */
	public String GetLac();

	/**
	 * Accesses Network operator name
	 * 
	 * @returns Operator name
	 */
	public String GetName();

	/**
	 * Accesses current network type (2G, 3G, etc.)
	 * 
	 * @returns Network type
	 */
	public TCellNetworkType GetNetworkType();

	/**
	 * Accesses current cellular signal data
	 * 
	 * @returns Signal data
	 */
	public TCellSignal GetSignal();

	/**
	 * Accesses current cellular signal data as integer
	 * 
	 * @returns Signal data
	 */
	public int GetSignalAsInt();
}
