package com.bratenor.cache;

import com.bratenor.core.AccessPointItf;
import com.bratenor.xcpt.WfException;

/**
 * Interface ApCacheItf - implemented by ApCache which is responsible for managing cache of Access Point data
 * Responsibilities:
 * - To provide at-instant reply to queries about previously detected Access Points 
 * - To persist data to file
 * - To restore data from file
 * - To manage internal sort of entries
 * - To safely sync entries between memory and file
 * 
 *
 */
public interface ApCacheItf extends ApReadCacheItf
{
	
	
	
    /**
     * adds a new Access Point if it does not exist already in the cache 
     * 
     * @return returns true if item is added to cache, false if it exists already
     */
    boolean AddIfNotExist(AccessPointItf ap);

    /**
     * adds or replaces the current details in the cache.
     * if this is a new Access point, it just adds it. Otherwise, it replaces the details
     * For a given bssid, at any given point in time, there can be only one record.  
     */
    void AddOrReplace(AccessPointItf ap);

    /**
     * remove entry from cache
     */
    boolean Remove(AccessPointItf ap);


    /**
     * synchronize with on-disk storage. 
     * This operation may be "lenient" depending on arguments (to minimize on actual file I/O) or may
     * be forced 
     */
    void Sync(boolean force) throws WfException ;

}
