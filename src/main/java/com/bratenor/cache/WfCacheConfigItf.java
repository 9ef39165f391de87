/*
 * Read-only settings source for the community cache: whether it is enabled, per-kind file limits,
 * an AP cache size and an observer.
 */
package com.bratenor.cache;

import com.bratenor.lang.WfUnknownItf;

public interface WfCacheConfigItf extends WfUnknownItf
{
   public boolean                 EnableCommunityCache(); 
   public int                     GetMaximumCategoryFiles();
   public int                     GetMaximumBloomFiles();
   public int                     GetMaxApCacheSize();
   public CommunityCacheObserverItf    GetComCacheObserver();
}
