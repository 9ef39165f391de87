/*
 * Request counterpart of ApCaptiveRes: the same four captive fields plus two redirect-link
 * strings, all set through plain setters with no validation. The int ids are meant to go through
 * the matching TCaptive enums' FromEnumToInt.
 */
package wefi.cl;

import java.io.Serializable;

public class CaptiveReq implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private byte serviceType;		// 0 - none / 1 - captive
	private int loginType;		// TCaptiveLoginType id
	private int payType;		// TCaptivePayType id
	private int protocolType;		// TCaptiveProtocolType id
	/**
	 * Null until set, and stored exactly as given.
	 */
	private String redirectlinkDomain;
	private String redirectlinkParam;
	
	public byte getServiceType() {
		return serviceType;
	}
	public void setServiceType(byte serviceType) {
		this.serviceType = serviceType;
	}
	public int getLoginType() {
		return loginType;
	}
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	public int getPayType() {
		return payType;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public int getProtocolType() {
		return protocolType;
	}
	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}
	public String getRedirectlinkDomain() {
		return redirectlinkDomain;
	}
	public void setRedirectlinkDomain(String redirectlinkDomain) {
		this.redirectlinkDomain = redirectlinkDomain;
	}
	public String getRedirectlinkParam() {
		return redirectlinkParam;
	}
	public void setRedirectlinkParam(String redirectlinkParam) {
		// Stored as given; nothing here joins it with the domain.
		this.redirectlinkParam = redirectlinkParam;
	}
}
