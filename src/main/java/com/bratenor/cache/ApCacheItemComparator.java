package com.bratenor.cache;

import java.util.Comparator;

/**
 * Utility class - used to compare {@link ApCacheItem} objects by their timestamp.  
 *
 */
public class ApCacheItemComparator  implements Comparator<ApCacheItem>
{
	public int compare(ApCacheItem ap1, ApCacheItem ap2)
	{
		long tm1 = ap1.GetTimeStamp();
		long tm2 = ap2.GetTimeStamp();
		
		// reverse: we want the last updated to come first
		return Long.compare(tm2, tm1);
	}
}
