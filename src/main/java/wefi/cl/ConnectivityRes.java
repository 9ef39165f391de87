/*
 * Serializable bean of connectivity details in the response direction. It repeats
 * ConnectivityReq's accessibility id, client IP and DNS strings. It adds int values for
 * wifiDevConnected, bw, connectedUsers, connectTimeInet, connectTimeIp and freshness. All fields
 * are independent and unvalidated, and when unset the ints read 0 and the strings read null.
 */
package wefi.cl;

import java.io.Serializable;

public class ConnectivityRes implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private int accessibility;		// TInetAccess id
	private int wifiDevConnected;
	private int bw;
	private String clientIpAddr;
	private int connectedUsers;
	/**
	 * No unit is fixed here. The value is stored and returned exactly as set, so writer and reader
	 * must agree on one, and the same holds for connectTimeIp.
	 */
	private int connectTimeInet;
	private int connectTimeIp;
	private String dns;
	private int freshness;
	
	public int getAccessibility() {
		return accessibility;
	}
	public void setAccessibility(int accessibility) {
		this.accessibility = accessibility;
	}
	public int getWifiDevConnected() {
		return wifiDevConnected;
	}
	public void setWifiDevConnected(int wifiDevConnected) {
		this.wifiDevConnected = wifiDevConnected;
	}
	public int getBw() {
		return bw;
	}
	public void setBw(int bw) {
		this.bw = bw;
	}
	public String getClientIpAddr() {
		return clientIpAddr;
	}
	public void setClientIpAddr(String clientIpAddr) {
		this.clientIpAddr = clientIpAddr;
	}
	public int getConnectedUsers() {
		return connectedUsers;
	}
	public void setConnectedUsers(int connectedUsers) {
		this.connectedUsers = connectedUsers;
	}
	public int getConnectTimeInet() {
		return connectTimeInet;
	}
	public void setConnectTimeInet(int connectTimeInet) {
		this.connectTimeInet = connectTimeInet;
	}
	public int getConnectTimeIp() {
		return connectTimeIp;
	}
	public void setConnectTimeIp(int connectTimeIp) {
		this.connectTimeIp = connectTimeIp;
	}
	public String getDns() {
		return dns;
	}
	public void setDns(String dns) {
		this.dns = dns;
	}
	public int getFreshness() {
		return freshness;
	}
	public void setFreshness(int freshness) {
		this.freshness = freshness;
	}
}
