/*
 * Serializable bean naming a partition by pidName, with a long timestamp and an error indication.
 */
package wefi.cl;

import java.io.Serializable;

public class ReqPartition implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private String pidName;
	private long timeStamp;
	/**
	 * Left at 0 unless set, which is not the value 1 that the field comment marks as invalid.
	 */
	private int errIndication;		// 1 - the file was found invalid
	
	public String getPidName() {
		return pidName;
	}
	public void setPidName(String pidName) {
		this.pidName = pidName;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public int getErrIndication() {
		return errIndication;
	}
	public void setErrIndication(int errIndication) {
		this.errIndication = errIndication;
	}
}
