package com.bratenor.srvr.hand;

public interface RegisterHandlerClientItf extends HandlerBaseClientItf
{
	//this function will be called if the register response was successful
	public void RegisterHandler_OnResults(int cnc);
}
