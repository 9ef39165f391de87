/*
 * Base callback shared by all the handler client interfaces, reporting a new session id.
 */
package com.bratenor.srvr.hand;

public interface HandlerBaseClientItf
{
	//called when a response carries a session id
	public void HandlerBase_OnNewSessionId(String sessionId);
}
