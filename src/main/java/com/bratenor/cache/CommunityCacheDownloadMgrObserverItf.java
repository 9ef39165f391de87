/*
 * Callbacks through which CommunityCacheDownloadMgr reports the start of a batch, each finished
 * download with its HTTP result, and the end of the batch.
 */
package com.bratenor.cache;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.TWfHttpResult;

public interface CommunityCacheDownloadMgrObserverItf extends WfUnknownItf
{	
	void CommCacheDownload_OnDownloadStart(); 
	
	void CommCacheDownload_OnDowloadComplete( String url, String fullPathName, TWfHttpResult result );
	
	void CommCacheDownload_OnAllDownloadsComplete(); 
}
