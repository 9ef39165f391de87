/*
 * Callback a files manager uses to report whether an asynchronous load succeeded.
 */
package com.bratenor.cache;

import com.bratenor.lang.WfUnknownItf;

interface WfCacheFileMgrObserverItf extends WfUnknownItf
{
   void CacheFileMgr_OnAsyncLoadComplete(WfCacheFilesMgrItf aFilesMgr, boolean aSuccess);
}
