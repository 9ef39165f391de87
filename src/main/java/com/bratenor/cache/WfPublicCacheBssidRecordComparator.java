/*
 * Orders public-cache records by their six BSSID bytes compared as unsigned values, first byte
 * most significant; the file creator sorts with it before building its per-block index.
 */
package com.bratenor.cache;

import java.util.Comparator;

public class WfPublicCacheBssidRecordComparator implements Comparator<WfPublicCacheBssidRecord>
{

	////////////////////////////////////////////////////////////// Create
	static public WfPublicCacheBssidRecordComparator Create()
	{
		WfPublicCacheBssidRecordComparator self = new WfPublicCacheBssidRecordComparator();
		return self;
	}

	
	////////////////////////////////////////////////////////////// compare
	@Override
	public int compare(WfPublicCacheBssidRecord rl, WfPublicCacheBssidRecord rr)
	{
		byte[] bssidl = rl.GetBssid();
		byte[] bssidr = rr.GetBssid();

		//compare with of unsigned bytes, even though serialization is fine with signed
		for (int i=0; i<6; ++i)
		{
			// Masking makes 0x80 (128) sort after 0x7F (127), where signed bytes would put it
			// first; both arrays must hold at least six bytes.
			int bl = 0xff & bssidl[i];
			int br = 0xff & bssidr[i];
			if (bl < br) return -1;
			if (bl > br) return 1;
		}

		// Equal BSSIDs compare as 0, so Collections.sort keeps their insertion order.
		return 0;
	}

	
	////////////////////////////////////////////////////////////// Constructor
	private WfPublicCacheBssidRecordComparator()
	{
	}
	

}	// Class WfPublicCacheBssidRecordComparator
