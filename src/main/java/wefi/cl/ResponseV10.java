/*
 * Serializable base giving every response a session id and an int error code. Error reads 0 when
 * never set, so an untouched instance looks successful.
 */
package wefi.cl;

import java.io.Serializable;

// base of every response to handleMsgV10 //
public class ResponseV10 implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private String sessionId;
	private int error;		// 0 - ok / 1 - session expired
	
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
}
