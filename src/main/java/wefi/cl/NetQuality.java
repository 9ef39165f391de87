/*
 * Serializable quality sample of latency, signal and bandwidth, stored without range checks;
 * latency is a long while signal and bw are ints, and unset values read as 0.
 */
package wefi.cl;

import java.io.Serializable;

public class NetQuality implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private long latency;
	private int signal;
	private int bw;													// in kbyte/sec 
	
	public long getLatency() {
		return latency;
	}
	public void setLatency(long latency) {
		this.latency = latency;
	}
	public int getSignal() {
		return signal;
	}
	public void setSignal(int signal) {
		this.signal = signal;
	}
	public int getBw() {
		return bw;
	}
	public void setBw(int bw) {
		this.bw = bw;
	}
	
}
