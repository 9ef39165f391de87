/*
 * Serializable pair of general request fields; isLan is a byte rather than a boolean, so values
 * other than 0 and 1 can be stored.
 */
package wefi.cl;

import java.io.Serializable;

public class GeneralReq implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private byte isLan;
	private int connType;
	
	public byte getIsLan() {
		return isLan;
	}
	public void setIsLan(byte lan) {
		this.isLan = lan;
	}
	public int getConnType() {
		return connType;
	}
	public void setConnType(int connType) {
		this.connType = connType;
	}
}
