package com.bratenor.types;

import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellSignal;

/**
 * Immutable class that contains current cell data
 * 
 */
public class WfCell implements WfCellItf {

	// //////////////////////////////////////////////////
	// Public interface
	// //////////////////////////////////////////////////
	/**
	 *  WfCell fields ctor, returning internal data object
	 */
	public static WfCell Create(String apn, String cellId, long imsi,
			String lac, String name, TCellNetworkType networkType,
			TCellSignal signal) {
		// No argument is checked; nulls are stored as given.
		WfCell self = new WfCell(apn, cellId, imsi, lac, name, networkType,
				signal);

		return self;
	}

	/**
	 * Helper func for creating a WfCellItf Interface that contains the cell
	 * data contained in an existing WfCellItf Interface
	 * 
	 * @param src
	 *            - The cell data that should be copied
	 * @returns reference to a new WfCellItf instance, or null if src is null
	 */
	public static WfCellItf CopyInterface(WfCellItf src) {
		// A null source gives null.
		if (src == null) {
			return src;
		}

		// Copies field values. The returned object shares the same string, network-type and signal
		// references as src.
		WfCellItf res = Create(src.GetApn(), src.GetCellId(), src.GetImsi(),
				src.GetLac(), src.GetName(), src.GetNetworkType(),
				src.GetSignal());
		return res;
	}

	// //////////////////////////////////////////////////
	// Implementation of WfCellItf Interface
	// //////////////////////////////////////////////////

	/**
	 * Accesses Access Point Name
	 * 
	 * @returns Access Point Name
	 */
	@Override
	public String GetApn() {
		return mApn;
	}

	/**
	 * Accesses current Cell ID
	 * 
	 * @returns Cell ID
	 */
	@Override
	public String GetCellId() {
		return mCellId;
	}

	/**
	 * Accesses current IMSI which is used to identify the user of a cellular
	 * network and is a unique identification associated with all cellular
	 * networks.
	 * 
	 * @returns IMSI
	 */
	@Override
	public long GetImsi() {
		return mImsi;
	}

	/**
	 * Accesses local area code
	 * 
	 * @returns Local area code
	 */
	@Override
	public String GetLac() {
		return mLac;
	}

	/**
	 * Accesses Network operator name
	 * 
	 * @returns Operator name
	 */
	@Override
	public String GetName() {
		return mName;
	}

	/**
	 * Accesses current network type (2G, 3G, etc.)
	 * 
	 * @returns Network type
	 */
	@Override
	public TCellNetworkType GetNetworkType() {
		return mNetworkType;
	}

	/**
	 * Accesses current cellular signal data
	 * 
	 * @returns Signal data
	 */
	@Override
	public TCellSignal GetSignal() {
		return mSignal;
	}

	/**
	 * Accesses current cellular signal data as integer
	 * 
	 * @returns Signal data
	 */
	@Override
	public int GetSignalAsInt() {
		// mSignal must be non-null here, or this throws NullPointerException.
		return mSignal.FromEnumToInt();
	}

	// //////////////////////////////////////////////////
	// Implementation Internals
	// //////////////////////////////////////////////////

	// hidden ctor
	private WfCell(String apn, String cellId, long imsi, String lac,
			String name, TCellNetworkType networkType, TCellSignal signal) {
		mApn = apn;
		mCellId = cellId;
		mImsi = imsi;
		mLac = lac;
		mName = name;
		mNetworkType = networkType;
		mSignal = signal;
	}

	// WfCell fields
	private String mApn;
	private String mCellId;
	private long mImsi;
	private String mLac;
	private String mName;
	private TCellNetworkType mNetworkType;
	private TCellSignal mSignal;
}
