/*
 * Serializable bean carrying a cell's apn, cellId, imsi, lac and network type id. Every field is
 * set and read through plain accessors with no checks, so unset strings stay null.
 */
package wefi.cl;

import java.io.Serializable;

public class CellData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private String apn;
	private String cellId;
	/**
	 * Primitive long, so an unset imsi reads as 0 rather than null.
	 */
	private long imsi;
	private String lac;
	private int networkType;		// TCellNetworkType id
	
	public String getApn() {
		return apn;
	}
	public void setApn(String apn) {
		this.apn = apn;
	}
	public String getCellId() {
		return cellId;
	}
	public void setCellId(String cellId) {
		this.cellId = cellId;
	}
	public long getImsi() {
		return imsi;
	}
	public void setImsi(long imsi) {
		this.imsi = imsi;
	}
	public String getLac() {
		return lac;
	}
	public void setLac(String lac) {
		this.lac = lac;
	}
	public int getNetworkType() {
		return networkType;
	}
	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}
}
