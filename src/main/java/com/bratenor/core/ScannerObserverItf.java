/*
 * Callback that receives scan results as beacons, with or without cellular data.
 */
package com.bratenor.core;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.WfCellItf;

import java.util.ArrayList;

public interface ScannerObserverItf extends WfUnknownItf{
	void Scanner_OnResults(ArrayList<BeaconItf> results);
	/**
	 * Same as Scanner_OnResults, with the cell data from the same scan.
	 */
	void Scanner_OnResultsWithCellular(ArrayList<BeaconItf> results, WfCellItf cellularData);
}
