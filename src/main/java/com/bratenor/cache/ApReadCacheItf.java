package com.bratenor.cache;

import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.lang.WfUnknownItf;

/**
 * Read side shared by the local AP cache and the community cache.
 */
public interface ApReadCacheItf extends WfUnknownItf
{
    /**
     * Fills the access point with the details the cache holds for its BSSID.
     * 
     * @return true if details were found
     */
    boolean RestoreDetails(MutableAccessPointItf ap);
}
