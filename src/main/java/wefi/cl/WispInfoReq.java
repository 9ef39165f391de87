/*
 * Serializable bean of login details: abort-login, login and log-off URLs, a location name, a
 * network id and a proxy id.
 */
package wefi.cl;

import java.io.Serializable;

public class WispInfoReq implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Every string defaults to null, so a reader must treat any URL as possibly absent. Nothing
	 * here checks that a value is a well-formed URL.
	 */
	private String abortLoginUrl;
	private String locName;
	private String loginUrl;
	private String logOffUrl;
	private String networkId;
	private int proxy;		// TWisprProxyValues id
	
	public String getAbortLoginUrl() {
		return abortLoginUrl;
	}
	public void setAbortLoginUrl(String abortLoginUrl) {
		this.abortLoginUrl = abortLoginUrl;
	}
	public String getLocName() {
		return locName;
	}
	public void setLocName(String locName) {
		this.locName = locName;
	}
	public String getLoginUrl() {
		return loginUrl;
	}
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
	public String getLogOffUrl() {
		return logOffUrl;
	}
	public void setLogOffUrl(String logOffUrl) {
		this.logOffUrl = logOffUrl;
	}
	public String getNetworkId() {
		return networkId;
	}
	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}
	public int getProxy() {
		return proxy;
	}
	public void setProxy(int proxy) {
		this.proxy = proxy;
	}
}
