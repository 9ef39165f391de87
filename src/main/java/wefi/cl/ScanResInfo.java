/*
 * Serializable bean describing one scan result: a bssid byte array, a long cnrId and an int
 * systemQuality.
 */
package wefi.cl;

import java.io.Serializable;

public class ScanResInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private byte[] bssid;
	private long cnrId;
	private int systemQuality;
	
	public byte[] getBssid() {
		return bssid;
	}
	/**
	 * Keeps the given array reference rather than a copy, so later edits to it show through
	 * getBssid.
	 */
	public void setBssid(byte[] bssid) {
		this.bssid = bssid;
	}
	public long getCnrId() {
		return cnrId;
	}
	public void setCnrId(long cnrId) {
		this.cnrId = cnrId;
	}
	public int getSystemQuality() {
		return systemQuality;
	}
	public void setSystemQuality(int systemQuality) {
		this.systemQuality = systemQuality;
	}
}
