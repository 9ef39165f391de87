/*
 * Captive-portal result held as raw ints; the login, pay and protocol ids convert through the
 * matching enums' FromIntToEnum, which throws WfException for ids those enums don't define.
 */
package wefi.cl;

import java.io.Serializable;

public class ApCaptiveRes implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private byte serviceType;		// 0 - none / 1 - captive
	private int loginType;		// TCaptiveLoginType id
	private int payType;		// TCaptivePayType id
	private int protocolType;		// TCaptiveProtocolType id
	
	public byte getServiceType() {
		return serviceType;
	}
	public void setServiceType(byte serviceType) {
		this.serviceType = serviceType;
	}
	/**
	 * Stored unchecked: a value such as 7 is accepted here and fails only when converted to
	 * TCaptiveLoginType.
	 */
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
}
