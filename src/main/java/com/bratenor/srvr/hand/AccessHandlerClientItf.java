/*
 * Callback for the results of the access step, on top of the session-id callback that every
 * handler client inherits.
 */
package com.bratenor.srvr.hand;

public interface AccessHandlerClientItf extends HandlerBaseClientItf
{
	//this function will be called with the server address for the later packets
	public void AccessHandler_OnResults(String host, int port, int encryptedPort, String path, long delay);
}
