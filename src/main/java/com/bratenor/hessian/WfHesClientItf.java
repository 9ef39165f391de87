/*
 * Declares a client that sends a call to a service point with a timeout and a response handler,
 * and can be cancelled.
 */
package com.bratenor.hessian;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

public interface WfHesClientItf extends WfUnknownItf
{
	public void Send (
            String srvcPoint, String method, 
			Object args,
			WfHesResponseHandlerItf rspHndlr, 
			long timeoutMsecs,
			Object context, Object suppCntxt) throws WfException;
	public void Cancel ();
}
