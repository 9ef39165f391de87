/*
 * Tracks the connected cell and reports its quality, and also supplies cell data.
 */
package com.bratenor.core;

import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.WfCellItf;

public interface WfCellMgrItf extends WfCellDataSupplierItf{
	public void SetCellConnected(WfCellItf cellConnected);
	/**
	 * Takes no argument, so at most one connected cell is tracked.
	 */
	public void SetCellDisconnected();
	public int GetCellQuality();
	public WfCellItf GetConnectedCell();
}
