package com.bratenor.cache;

import wefi.cl.CommCacheReq;
import wefi.cl.CommCacheRes;

//This item is PUBLIC
public interface CommunityCacheItf extends ApReadCacheItf
{
	// build request to server
	public CommCacheReq BuildServerRequest();
	
	// server responded, handle it
	public void HandleServerResponse( CommCacheRes res );
}
