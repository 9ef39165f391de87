package com.bratenor.srvr.hand;

import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.xcpt.WfException;

import wefi.cl.RequestV10;
import wefi.cl.ResponseV10;

//this class provides specific implementation of some of the functions of HessianHandlerItf
//this is a base class for all request\response processing handlers
//Each derived class needs to implement the remaining functions:
//	HessianHandlerItf.GetGenericRequest()
//	HessianHandlerItf.GetGenericResponse()
//	HessianHandlerItf.HandleResponse()
//	HessianHandlerItf.ProgressReportCode()
//
public abstract class HandlerBase implements HessianHandlerItf
{
	/**
	 * Message of the exception thrown when the server returns error code 1, so callers can tell an
	 * expired session from other failures.
	 */
	public final static String sessionExpired = "Session expired";

	private static final String nullString = null;

	private String mRequestSessionId;
	private boolean mSessionIdChange; //indicates whether a new session ID was received in response
	//---------------------------------------------------------
	//public methods
	//---------------------------------------------------------
	protected HandlerBase()
	{
		mRequestSessionId = null;
		mSessionIdChange = false;
	}
	@Override
	public String GetMethodName()
	{
		return "handleMsgV10";
	}
	abstract public void AllocateSpecificRequest();
	abstract public void InitSpecificRequest() throws WfException;
	/**
	 * Derived handlers must return a RequestV10 subclass from GetGenericRequest, or this cast
	 * fails.
	 */
	public RequestV10 GetRequest() { return (RequestV10)GetGenericRequest(); }
	public ResponseV10 GetResponse() { return (ResponseV10)GetGenericResponse(); }
	@Override
	public void InitRequest(ServerTalkerDataSupplierItf dataSupplier,String sessionId) throws WfException
	{
		//do common stuff
		AllocateSpecificRequest();
		// Only valid after AllocateSpecificRequest, since GetGenericRequest returns the object it
		// allocated.
		RequestV10 request = GetRequest();
		request.setSessionId(sessionId); //may be null
		//let the derived class do the specific init
		InitSpecificRequest();
		//remember session id for later checks
		mRequestSessionId = sessionId;
		// Reset so a change detected on an earlier response does not carry over to this request.
		mSessionIdChange = false;
	}
	
	protected void HandleGenericResponse(HandlerBaseClientItf client) throws WfException
	{
		String sessionId = VerifyResponse(false); 
		// The flag is set when the response ID differs from the one sent, including when none was
		// sent.
		if(mSessionIdChange && client!=null)
			client.HandlerBase_OnNewSessionId(sessionId);
	}
	public void VerifyNoError() throws WfException
	{
		// Checks the error code only and ignores the session ID in the response.
		VerifyResponse(true);
	}
	private String VerifyResponse(boolean ignoreSessionId) throws WfException
	{
		String sessionId = nullString;
		ResponseV10 response = GetResponse();
		int error = response.getError();
		// 0 means success, 1 means session expired, and any other value is an unknown error. Every
		// nonzero code throws.
		if(error==0) //no error
		{
			if(! ignoreSessionId)
			{
				sessionId = response.getSessionId(); //MUST have an updated session ID!
				if(sessionId==null)
					throw new WfException("Session ID is null");
				if(mRequestSessionId==null || ! mRequestSessionId.equals(sessionId))
					mSessionIdChange = true;
			}
			// Null when ignoreSessionId is true.
			return sessionId;
		}
		if(error==1) //session expired
			throw new WfException(sessionExpired);
		throw new WfException("Server response has an unknown error: "+error);
	}
}
