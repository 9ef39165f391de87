/*
 * Keeps an in-memory map from BSSID to ApCacheItem, capped at a configured size, and mirrors it to
 * a binary file under the root directory. Create is the only way to build an instance, and
 * Construct loads the file before any other call, so the map starts with the persisted entries.
 * Adds, replaces and loaded records all go through PutInMap, which drops the oldest quarter of the
 * entries once the map reaches mMaxItems. Sync writes the map back only when mDirty is set and,
 * unless forced, the minimum interval has passed. Map access is guarded by the instance lock.
 */
package com.bratenor.cache;

import com.bratenor.core.AccessPointItf;
import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.util.WfHashMapIterator;
import com.bratenor.xcpt.WfException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link ApCacheItf} 
 * 
 *
 */
public  class ApCache implements ApCacheItf
{
	/**
	 * Used in place of a configured maximum that is zero or negative.
	 */
	private static int MAX_ITEMS_DEFAULT = 1000;
	
	/**
	 * Size at which RemoveAgedItems starts evicting; it also caps how many records ReadContents
	 * takes from the file.
	 */
	private int                     mMaxItems;
	private static final String mModule                  = "ApCache";
	private static final String mCacheFile  = "ap_cache.bin" ;
	/**
	 * Written as the first int of the file; a file that starts with any other value is ignored on
	 * load.
	 */
	private static final int    mExpectedFileVersion     = 0xF55F0002 ; 
	/**
	 * Unforced Sync calls made within this many GmtTime units of mLastSync write nothing.
	 */
	private static final long   mSyncThreashold          =  60 * 1000 ; // 60 seconds
	/**
	 * Set only through FromApToCacheItem and cleared by Sync; loading, removal and eviction leave
	 * it unchanged.
	 */
	private boolean      mDirty ;  // need to sync with persistent store ?
	private long         mLastSync; // last time we synced
	private TimeFactoryItf         mTimeItf ;
	private String  mCacheFileName ;
	/**
	 * Orders the newest timestamp first, so eviction trims from the end of the sorted list.
	 */
	private ApCacheItemComparator  mCompareTimestamp ;
	private HashMap<Bssid, ApCacheItem> mMap ;

	/**
	 * The constructor is private, so every instance passes through Construct, which can throw
	 * WfException when the file manager cannot be opened during Load.
	 */
	public static ApCacheItf Create (String wefiRootDir, WfCacheConfigItf cacheConfig) throws WfException    
	{
		ApCache apCache;
		
		apCache = new ApCache () ;
    	
		apCache.Construct(wefiRootDir, cacheConfig);
    	
        return apCache;
    }

	private void Construct(String wefiRootDir, WfCacheConfigItf cacheConfig) throws WfException
	{
		if (WfLog.mLevel >= 3)
		{
			WfLog.Info (mModule, "Constructing AP Cache") ;
		}
		int maxItemsFromConfig       = cacheConfig.GetMaxApCacheSize();
		mMaxItems = ValidateCacheSize(maxItemsFromConfig);
		
		
		mCompareTimestamp = new ApCacheItemComparator () ;
		// The initial capacity is half the maximum; the HashMap grows past it as needed.
		mMap              = new HashMap<Bssid, ApCacheItem>(mMaxItems/2) ;
		mTimeItf = TimeGlobals.GetFactory();
		// The root directory and the file name are joined with no separator, so wefiRootDir must
		// end with one: "/data/" gives "/data/ap_cache.bin".
		mCacheFileName = new StringBuilder().append(wefiRootDir).append(mCacheFile).toString() ;
		// Load runs before mDirty is cleared and mLastSync is set, so entries read from disk do
		// not count as unsaved changes, and the first unforced save waits a full interval.
		Load () ;
		mDirty = false;
		mLastSync = mTimeItf.GmtTime();
		if (WfLog.mLevel >= 3)
		{
			WfLog.Info (mModule, "AP Cache constructed") ;
		}
	}
  
	private static int ValidateCacheSize(int cacheSize)
	{
		if (cacheSize <= 0)
			return MAX_ITEMS_DEFAULT;
		
		return cacheSize;
	}
   
	private ApCache()
	{
		
	}

	@Override
	public boolean AddIfNotExist(AccessPointItf ap)
	{
		boolean        bAdded = false;
		
		if (ap == null) 
		{
			return bAdded ;
		}
		
		Bssid bssid = ap.GetBssid() ;
		synchronized(this)
		{
			// Lookup and insert run under one lock, so two callers with the same BSSID cannot both
			// add an entry.
			ApCacheItem apFound = mMap.get(bssid) ;
		
			if (apFound == null)
			{
				ApCacheItem apItem = new ApCacheItem () ;
			
				FromApToCacheItem(ap, apItem) ;
				PutInMap (bssid, apItem) ;
				bAdded = true;
			
			
			}
		}
		
		return bAdded;
	}

	
	@Override
	public void AddOrReplace(AccessPointItf ap)
	{
		if (ap == null)
			return;

		Bssid bssid = ap.GetBssid() ;

		// The new item starts from zero defaults, so the dirty result reflects differences from
		// zero rather than from any entry it replaces. Only the insertion in PutInMap is locked
		// here.
		ApCacheItem apItem = new ApCacheItem () ;
		FromApToCacheItem(ap, apItem) ;
		PutInMap (bssid, apItem) ;
	  
	}

	@Override
	public boolean Remove(AccessPointItf ap)
	{
		boolean bRemoved = false;
		
		if (ap == null)
		{
			return bRemoved;
		}
		
		Bssid bssid = ap.GetBssid();
		synchronized (this) 
		{
			// containsKey and remove run under one lock, so the result tells whether this call
			// removed the entry.
			bRemoved = mMap.containsKey(bssid);
			RemoveFromMap (bssid);
		}
		
		return bRemoved;
	}
	
	@Override
	public boolean RestoreDetails(MutableAccessPointItf ap)
	{
		boolean done = false ;
		
		if (ap == null) 
		{
			return done ;
		}
		
		Bssid bssid = ap.GetBssid() ;
		ApCacheItem apFound ;

		synchronized (this) 
		{
			// Only the lookup is locked; the item is copied into ap outside the lock.
			apFound = mMap.get(bssid) ;
		}
		
		if (apFound != null)
		{
			try
			{
				// ToAccessPoint also stamps the item with the current time, so restored entries
				// rank as recent during eviction.
				FromCacheItemToAp (apFound, ap);
			} 
			catch (WfException e) 
			{
				if (WfLog.mLevel >= 2)
				{
					WfLog.Warn(mModule, new StringBuilder()
						.append("Data corrupted for AP and will be ignored: ")
						.append(bssid.toString())) ;	
				}
				if (WfLog.mLevel >= 2)
				{
					WfLog.Warn(mModule, new StringBuilder()
						.append("       Error is: ")
						.append(e.toString())) ;
				}

				// A record that cannot be converted is removed from the map, so the next restore
				// for this BSSID finds nothing.
				AccessPointItf readOnlyItf = ap;
				Remove (readOnlyItf);
			} ;
        	// done is true whenever an entry was found, even if its conversion failed and it was
        	// dropped.
        	done = true ;
		}
		return done ;
	}
    
	private void PutInMap(Bssid bssid, ApCacheItem item)
	{
		synchronized (this) 
		{
			// Eviction runs before the insert; at a cap of 1000, a full map drops to 750 entries
			// and holds 751 after the put.
			RemoveAgedItems () ;
			mMap.put(bssid, item) ;
		}
    }

	private void RemoveFromMap (Bssid bssid) 
	{
		synchronized (this) 
		{
			mMap.remove(bssid) ;
		}
    }

	private void FromApToCacheItem(AccessPointItf ap, ApCacheItem item) 
	{
		mDirty |= item.FromAccessPoint (ap, mTimeItf) ; 
	}

	private void FromCacheItemToAp(ApCacheItem item, MutableAccessPointItf ap) throws WfException 
	{
		item.ToAccessPoint (ap, mTimeItf) ;
    }

	@Override
	public void Sync(boolean force) throws WfException 
	{
		synchronized (this) 
		{
			if (!mDirty)
			{
				return ;
			}
			// not forced ? do we need it ? 
			if (!force) 
			{
				// Example: with mLastSync at 100000 and now at 130000, the gap of 30000 is below
				// 60000, so nothing is written.
				long now = mTimeItf.GmtTime() ;
				if ((now - mLastSync) < mSyncThreashold)
				{
					return ;
				} 
			}
			// Save logs and swallows I/O errors, so mDirty is cleared and mLastSync is advanced
			// even when the write did not succeed.
			Save () ;
			mDirty = false ;
			mLastSync = mTimeItf.GmtTime () ;
		}
    }

	private void Load () throws WfException 
	{
		if (WfLog.mLevel >= 3)
		{
			WfLog.Info(mModule, "AP Cache Start loading") ;
		}
		FileMgrItf fileMgr = CreateFileMgr () ;
		WfBinFileReader file = null ;
		try 
		{
			file = WfBinFileReader.Create (fileMgr) ;
	        file.Open (mCacheFileName);
	        ReadContents (file) ;
	        if (WfLog.mLevel >= 3)
	        {
	        	WfLog.Info(mModule, "AP Cache loaded successfully") ;
	        }
		} 
		catch (FileNotFoundException e) 
		{
		   if (WfLog.mLevel >= 5)
		   {
		   	  WfLog.Noise(mModule, "AP Cache file does not exist (yet)") ;
		   }
		} 
		catch (IOException e) 
		{
		   if (WfLog.mLevel >= 2)
		   {
		      WfLog.Warn(mModule, new StringBuilder()
		         .append("AP Cache loading failed: ")
		         .append(e.toString())) ;  
		   }
	    } 
		finally
		{
			CloseReadFile (fileMgr, file) ;
		}
	}

	private void ReadContents(WfBinFileReader file) throws IOException 
	{
		int version = file.ReadInt32() ;
		// On a version mismatch the method returns with nothing read, leaving the map empty.
		if (version != mExpectedFileVersion)
		{
			if (WfLog.mLevel >= 2)
			{
				WfLog.Warn(mModule, "AP Cache file has an unexpected version. read operation aborted") ;
			}
			return ;
		}
		int count = file.ReadInt32() ;
		// we do not read all items but only upto the currently allowed size
		if (count >= mMaxItems)
		{
			count = mMaxItems ;
		}
		for (int item = 0 ; item < count ; item++)
		{
			ApCacheItem apItem = new ApCacheItem () ;
			apItem.FromFile (file) ;
			Bssid bssid = apItem.SetBssid() ;
			// Loaded items also go through PutInMap, so eviction can run during load. The key is
			// the item's own Bssid instance.
			PutInMap (bssid, apItem) ;
		}
	}

	private void Save () throws WfException 
	{
		if (WfLog.mLevel >= 4)
		{
			WfLog.Debug(mModule, "Saving ApCache") ;
		}
		// Evicting first means the count written next matches the records that follow it.
		RemoveAgedItems () ;
		FileMgrItf fileMgr = CreateFileMgr () ;
		WfBinFileWriter file = null ;
		try
		{
	      file = WfBinFileWriter.Create (fileMgr) ;
	      file.Open(mCacheFileName);
	      SaveContents (file) ;
		} 
		catch (IOException e) 
		{
	      if (WfLog.mLevel >= 2)
	      {
	          WfLog.Warn (mModule, new StringBuilder()
	             .append("Failed to save AP Cache: ")
	             .append(e.toString())) ;
	      }
		}
		finally
		{
			CloseWriteFile (fileMgr, file) ;
		}
	}

	private void SaveContents (WfBinFileWriter file) throws IOException 
	{
		file.WriteInt32(mExpectedFileVersion) ;
		// ReadContents relies on this count to know how many records follow.
		int count = mMap.size() ;
		file.WriteInt32(count) ;
		WfHashMapIterator<Bssid, ApCacheItem> iter = CreateIterator() ;
		while (iter.hasNext()) 
		{
			Map.Entry<Bssid, ApCacheItem> currentEntry = (Map.Entry<Bssid, ApCacheItem>) iter
					.next();

			ApCacheItem item = currentEntry.getValue();
			item.ToFile(file) ;
		}
	}

	private void RemoveAgedItems()
	{
		int count = mMap.size() ;
		if (count >= mMaxItems)
		{
			if (WfLog.mLevel >= 4)
			{
				WfLog.Debug(mModule, 
					new StringBuilder()
					.append("AP Cache size is bigger than threashold. removing aged items. cache size: ")
					.append(count)) ;
			}
			ArrayList<ApCacheItem>  lst = PutAllItemsInList () ;
			Collections.sort(lst, mCompareTimestamp);
			count = lst.size () ;
			// Example: with 1000 items, reducedSize is 750, and the loop removes indices 999 down
			// to 750, the 250 oldest.
			int reducedSize = (int)(count * 0.75) ; // discard 25% of items
			for (int item = count-1 ; item >= reducedSize ; item--)
			{
				ApCacheItem apItem = lst.get(item) ;
				Bssid bssid = apItem.SetBssid() ;
				mMap.remove(bssid) ;
			}
		}
	}

	private ArrayList<ApCacheItem> PutAllItemsInList()
	{
		// The lock is reentrant; it is already held when this is reached from PutInMap or Sync.
		synchronized (this) 
		{
			int count = mMap.size () ;
			ArrayList<ApCacheItem>  lst = CreateItemList(count) ;
			WfHashMapIterator<Bssid, ApCacheItem> iter = CreateIterator () ;
			while (iter.hasNext()) 
			{
				Map.Entry<Bssid, ApCacheItem> currentEntry = (Map.Entry<Bssid, ApCacheItem>) iter
						.next();
	
				ApCacheItem item = currentEntry.getValue();
				lst.add(item) ;
			}
			return lst ;
		}
	}

	private WfHashMapIterator<Bssid, ApCacheItem> CreateIterator() 
	{
		WfHashMapIterator<Bssid, ApCacheItem> iter = new WfHashMapIterator<Bssid, ApCacheItem> (mMap) ;
		return iter ;
	}

	private static ArrayList<ApCacheItem> CreateItemList(int initialCapacity) 
	{
		ArrayList<ApCacheItem> lst = new ArrayList<ApCacheItem> (initialCapacity) ;
		return lst ;
	}

	private FileMgrItf CreateFileMgr() throws WfException 
	{
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();	
			
		try 
		{
			fileMgr.Open() ;
		} 
		catch (IOException e) 
		{
			// An IOException from Open is rethrown as a WfException carrying its text.
			throw new  WfException(e.toString()) ; 
		}
		
		return fileMgr;
	}
	
	
	private static void ReleaseFileMgr (FileMgrItf fileMgr) throws WfException {
		if (fileMgr != null)
		{
			FileGlobals.GetFactory().ReleaseFileMgr(fileMgr);
			
		}
	}

	/**
	 * Closes the reader first, then closes and releases the manager. Errors from the reader's
	 * Close and from the release are ignored, so cleanup does not replace the outcome of Load.
	 */
	private static void CloseReadFile(FileMgrItf fileMgr, WfBinFileReader file) 
	{
		if (file != null) 
		{
            try 
            {
				file.Close();
			} 
            catch (IOException e) 
            {
				// we may just ignore this
			}
        }
		if (fileMgr != null)
		{
			fileMgr.Close ();
			try 
			{
				ReleaseFileMgr (fileMgr) ;
			} 
			catch (WfException e) 
			{
				// ignore this too
			}
		}
	}
	
	/**
	 * Same order and error handling as CloseReadFile, on the writer side.
	 */
	private static void CloseWriteFile(FileMgrItf fileMgr, WfBinFileWriter file) 
	{
		if (file != null) 
		{
            try 
            {
				file.Close();
			} 
            catch (IOException e) 
            {
				// we may just ignore this
			}
        }
		if (fileMgr != null)
		{
			fileMgr.Close () ;
			try 
			{
				ReleaseFileMgr (fileMgr) ;
			} 
			catch (WfException e) 
			{
				// ignore this too
			}
		}

	}
}
