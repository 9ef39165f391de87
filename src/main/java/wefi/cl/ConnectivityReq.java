/*
 * Serializable bean with a connectivity snapshot in the request direction: an accessibility id, a
 * connected flag, and the client IP address and DNS strings.
 */
package wefi.cl;

import java.io.Serializable;

public class ConnectivityReq implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private int accessibility;		// TInetAccess id
	/**
	 * A byte rather than a boolean, so any value from -128 to 127 fits. Nothing here restricts it
	 * to 0 or 1.
	 */
	private byte isConnected;
	private String clientIpAddr;
	private String dns;
	
	public int getAccessibility() {
		return accessibility;
	}
	public void setAccessibility(int accessibility) {
		this.accessibility = accessibility;
	}
	public byte getIsConnected() {
		return isConnected;
	}
	public void setIsConnected(byte isConnected) {
		this.isConnected = isConnected;
	}
	public String getClientIpAddr() {
		return clientIpAddr;
	}
	public void setClientIpAddr(String clientIpAddr) {
		this.clientIpAddr = clientIpAddr;
	}
	public String getDns() {
		return dns;
	}
	public void setDns(String dns) {
		this.dns = dns;
	}
}
