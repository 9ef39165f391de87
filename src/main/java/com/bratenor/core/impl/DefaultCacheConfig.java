package com.bratenor.core.impl;

import com.bratenor.cache.CommunityCacheObserverItf;
import com.bratenor.cache.WfCacheConfigItf;

/**
 * Default cache configuration
 */
public class DefaultCacheConfig implements WfCacheConfigItf {

   /**
    * DefaultCacheConfig is what Init uses when the caller passes no cache configuration.
    */
   public boolean EnableCommunityCache()  {
      // the default implementation does NOT enable the community AP cache
      return false;
   }

   public CommunityCacheObserverItf GetComCacheObserver() {
      // the default implementation does NOT include a community cache observer
      return null;
   }

   /**
    * These zero limits are what ApMgr receives whenever no cache config is given.
    */
   public int GetMaxApCacheSize() {
      return 0;
   }

   public int GetMaximumBloomFiles() {
      return 0;
   }

   public int GetMaximumCategoryFiles() {
      return 0;
   }
}
