/*
 * Serializable base that gives every request subclass a session id through a plain getter and
 * setter.
 */
package wefi.cl;

import java.io.Serializable;

// base of every request sent by handleMsgV10 //
public class RequestV10 implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private String sessionId;		// null until the first CONNECT response gives one
	
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
