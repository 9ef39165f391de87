package com.bratenor.net;

import com.bratenor.lang.WfUnknownItf;

/**
 * Receives the progress of one request issued through WfHttpClientItf. WfBandwidthFinder returns
 * HPD_CANCEL from these callbacks to stop a transfer it no longer wants.
 */
public interface WfHttpDataReceiverItf extends WfUnknownItf {

	/** Called once per HTTP key/value packet from HTTP server */
	THttpProgressDecision HttpDataReceiver_OnHeader(String key, String value, Object context);
	
	/** Called once on every chunk of data, section after the header.
	 * the buffer and number of bytes must be accessed only during this call. later call that may
	 * change the content of the buffer might occur after this call returns.
	 */
	THttpProgressDecision HttpDataReceiver_OnBodyPart(byte[] data, int bytesReceived, boolean isLastPart, Object context);
	
	/** Called at the end of all operations (after reading the whole reply from server, or on any error/timeout).
	 *  @param context is the context that was given by the caller, on the calling stack, when the data is received.
	 */
	void HttpDataReceiver_OnComplete(TWfHttpResult result, Object context);
	
	/**
	 * Notice only; this callback returns nothing that could stop the redirect.
	 */
	void HttpDataReceiver_OnFollowingRedirection(String newUrl, Object context);
	
	THttpProgressDecision HttpDataReceiver_OnReturnCode(int retCode, String newUrl, Object context);

	

}
