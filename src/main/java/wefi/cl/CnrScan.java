/*
 * Pairs a counter value with a hardware address byte array for one scan entry, stored by reference
 * and serializable.
 */
package wefi.cl;

import java.io.Serializable;

public class CnrScan implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private long cnr;
	private byte[] bssid;
	
	public long getCnr() {
		return cnr;
	}
	public void setCnr(long cnr) {
		this.cnr = cnr;
	}
	public byte[] getBssid() {
		return bssid;
	}
	public void setBssid(byte[] bssid) {
		this.bssid = bssid;
	}	
}
