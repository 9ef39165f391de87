package com.bratenor.net.util;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.TWfHttpResult;

/**
 * Callbacks from WfHttpDownloadMgr, called outside the manager's lock.
 */
public interface WfHttpDownloadMgrObserverItf extends WfUnknownItf
{
    /**
     * Inform observer on the completion of one of the downloads
     * @param pUrl -
     * @param pFullPath -
     * @param pRes -
     */
    public void WfHttpDownloadMgr_OnDowloadComplete(
    		String         pUrl,      // URL downloaded from
    		String         pFullPath, // Local path that was requested as target
    		TWfHttpResult  pRes);     // Download result
    
    /**
     * Called when the queue is found empty after a completion or after a failed start.
     */
    public void WfHttpDownloadMgr_OnAllDownloadsComplete(
    		);
}
