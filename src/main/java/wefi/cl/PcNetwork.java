/*
 * Serializable bean of five tuning values: scanInterval and tplgyInterval as ints, and
 * maxTplgySpots, pktRetry and pktTimeout as shorts.
 */
package wefi.cl;

import java.io.Serializable;

// global parameters for PC client for all APs //
public class PcNetwork implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private int scanInterval;
	private int tplgyInterval;
	/**
	 * The three short fields hold at most 32767. A caller with a larger int must cast, and the
	 * cast wraps rather than clamps: (short) 40000 gives -25536.
	 */
	private short maxTplgySpots;
	private short pktRetry;
	private short pktTimeout;
	
	public int getScanInterval() {
		return scanInterval;
	}
	public void setScanInterval(int scanInterval) {
		this.scanInterval = scanInterval;
	}
	public int getTplgyInterval() {
		return tplgyInterval;
	}
	public void setTplgyInterval(int tplgyInterval) {
		this.tplgyInterval = tplgyInterval;
	}
	public short getMaxTplgySpots() {
		return maxTplgySpots;
	}
	public void setMaxTplgySpots(short maxTplgySpots) {
		this.maxTplgySpots = maxTplgySpots;
	}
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
}
