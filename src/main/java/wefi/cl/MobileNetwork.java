package wefi.cl;

import java.io.Serializable;

// global parameters for mobile client for all APs //
public class MobileNetwork implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Values above 32767 wrap when narrowed to short, so range-check them before calling these
	 * setters.
	 */
	private short pktRetry;		// number of retries for pkt
	private short pktTimeout;	// pkt retry timeout
	private short transTimeout;	// transaction timeout
	/**
	 * Only bgScan is an int, so it is the one setting here that can exceed 32767.
	 */
	private int bgScan;			// background scan interval
	private short maxTplgySpots;	// max number of spots to send to CL
	
	public short getPktRetry() {
		return pktRetry;
	}
	public void setPktRetry(short pktRetry) {
		this.pktRetry = pktRetry;
	}
	public short getPktTimeout() {
		return pktTimeout;
	}
	public void setPktTimeout(short pktTimeout) {
		this.pktTimeout = pktTimeout;
	}
	public short getTransTimeout() {
		return transTimeout;
	}
	public void setTransTimeout(short transTimeout) {
		this.transTimeout = transTimeout;
	}
	public int getBgScan() {
		return bgScan;
	}
	public void setBgScan(int bgScan) {
		this.bgScan = bgScan;
	}
	public short getMaxTplgySpots() {
		return maxTplgySpots;
	}
	public void setMaxTplgySpots(short maxTplgySpots) {
		this.maxTplgySpots = maxTplgySpots;
	}	
}
