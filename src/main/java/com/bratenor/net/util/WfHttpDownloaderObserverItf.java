package com.bratenor.net.util;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.TWfHttpResult;

/**
 * Callbacks from WfHttpDownloader. OnDownloadComplete is called when the transfer concludes,
 * whether it succeeded or failed.
 */
public abstract interface WfHttpDownloaderObserverItf extends WfUnknownItf
{
	/**
	 * To deliver the user progress informaton during long downloads
	 * Must be frequent enough
	 * @param pByteCount - Comes so far
	 */
    public abstract void
    OnDownloadProgress(int pByteCount);

    /**
     * Inform owner on the completion of download
     * @param pUrl - 
     * @param pRes - 
     */
    public abstract void
    OnDownloadComplete(
    		String         pUrl,     // URL to download
    		TWfHttpResult pRes);     // Download result
    
    // Optional
    public abstract void
    OnRedirect(String newUrl);
    
    // Optional, if detected
    public abstract void
    OnLengthDetected(int len); 

}
