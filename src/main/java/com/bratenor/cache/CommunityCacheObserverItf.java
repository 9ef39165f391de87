/*
 * Callbacks for users of the community cache: a change in cache content, plus the same start,
 * per-file and all-done download events that the download manager reports.
 */
package com.bratenor.cache;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.TWfHttpResult;

//This item is PUBLIC
public interface CommunityCacheObserverItf extends WfUnknownItf
{	
	public void CommCache_OnChange(); // signals a change in the community cache
	
	public void CommCache_OnDownloadStart(); 
	
	public void CommCache_OnDowloadComplete( String url, String fullPathName, TWfHttpResult result );
	
	public void CommCache_OnAllDownloadsComplete(); 
}
