package com.bratenor.srvr.hand;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.xcpt.WfException;

//this interface is implemented by handlers of various requests\responses
public interface HessianHandlerItf extends WfUnknownItf
{
	//initiate a request. this function is implemented in HandlerBase
	public void InitRequest(ServerTalkerDataSupplierItf dataSupplier,String sessionId) throws WfException;
	//this function is implemented in a specific handler
	public Object GetGenericRequest();
	//returns the generic response object of this request
	public Object GetGenericResponse();
	//handle the server response.
	//generic responseObj is passed. Each handler should cast it to its own specific ResponseXXX
	//and verify the error code of the response.
	public void HandleResponse(Object genericResponseObj) throws WfException;
	//report-code of the request. Used to report to ServerTalker's client and get how much
	//progress has been done.
	public TServerTalkerProgress ProgressReportCode();
	//ServerTalker calls this function on any specific or derived handler, to get the correct function from server. 
	public String GetMethodName();
}
