/*
 * Serializable scan record for one access point: a counter id, raw bssid and ssid bytes, type and
 * encryption codes and a signal reading. ApReq holds it as its mandatory part. Byte arrays are
 * kept by reference and all values pass through unchecked.
 */
package wefi.cl;

import java.io.Serializable;

public class ScanReqInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private long cnrId;				
	private byte[] bssid;
	private byte[] ssid;
	private byte apType;
	private byte encType;
	private short rssi;
	
	public long getCnrId() {
		return cnrId;
	}
	public void setCnrId(long cnrId) {
		this.cnrId = cnrId;
	}
	
	public byte[] getBssid() {
		return bssid;
	}
	public void setBssid(byte[] bssid) {
		this.bssid = bssid;
	}

	public byte[] getSsid() {
		return ssid;
	}
	public void setSsid(byte[] ssid) {
		this.ssid = ssid;
	}
	public byte getApType() {
		return apType;
	}
	public void setApType(byte apType) {
		this.apType = apType;
	}
	public byte getEncType() {
		return encType;
	}
	public void setEncType(byte encType) {
		this.encType = encType;
	}
	public short getRssi() {
		return rssi;
	}
	public void setRssi(short rssi) {
		this.rssi = rssi;
	}	
}
