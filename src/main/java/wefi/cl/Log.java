/*
 * Serializable bean pairing an int fileSize with a long serverTime. Both are plain values with no
 * checks, and both read 0 when unset.
 */
package wefi.cl;

import java.io.Serializable;

public class Log implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private int fileSize;
	private long serverTime;
	
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public long getServerTime() {
		return serverTime;
	}
	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
}
