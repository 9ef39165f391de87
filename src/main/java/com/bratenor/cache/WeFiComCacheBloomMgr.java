/*
 * Manages the bloom filter files of a single PID file type and answers whether any of them
 * contains a BSSID. Create clamps the file limit, then Construct runs the base setup.
 * CaresAboutFile selects files by name prefix, and CreateAndOpenFile opens each one as a
 * WeFiBloomFilter. DoesExist later queries these filters in list order.
 */
package com.bratenor.cache;

import com.bratenor.file.FileMgrItf;
import com.bratenor.types.Bssid;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

class WeFiComCacheBloomMgr extends WfSimpleCacheFilesMgr 
{
   public static WeFiComCacheBloomMgr Create(TPidFileType aPidFileType, int aMaxFiles) throws WfException
   {
      // A zero or negative limit falls back to MAX_FILES_DEFAULT, so Create(type, 0) keeps one
      // file.
      aMaxFiles = (aMaxFiles <= 0) ? MAX_FILES_DEFAULT : aMaxFiles;
      
      WeFiComCacheBloomMgr self = new WeFiComCacheBloomMgr(aPidFileType, aMaxFiles);
      self.Construct();
      return self;
   }

   // returns true if one of this manager's bloom files (with matching type) contains aBssid 
   public boolean DoesExist(Bssid aBssid)
   {
      boolean ret = false;
      ArrayList<WfCacheFileItf> files = GetFiles();
      if (files != null)
      {
         int size = files.size();
         for (int i = 0; i < size; i++)
         {
            WfCacheFileItf base = files.get(i);
            WeFiBloomFilter filter = WeFiBloomFilter.UpCast(base);  
            // Stops at the first filter that reports a hit. A BSSID absent from all files, or an
            // empty or null list, yields false.
            if (filter.DoesExist(aBssid))
               return true;
         }
      }
      return ret;
   }

   private WeFiComCacheBloomMgr(TPidFileType aPidFileType, int aMaxFiles)
   {
      super(aMaxFiles);
      mPidFileType = aPidFileType;
   }

   protected void Construct() throws WfException
   {
      super.Construct();
   }

   // required overrides ..
   
   public boolean CaresAboutFile(String aFileName)
   {
      TPidFileType type = WeFiComCacheUtils.GetPidType(aFileName);
      // Temporary files map to PFT_UNKNOWN, so they are ignored unless this manager was built for
      // that type.
      boolean ret = (type == mPidFileType);
      return ret;
   }

   public WfCacheFileItf CreateAndOpenFile(FileMgrItf aFileMgr, int aDirIndex, String aFullFileName) throws WfException
   {
      WfCacheFileItf ret = WeFiBloomFilter.CreateAndOpen(aFileMgr, aFullFileName);
      return ret;
   }

   public boolean PostLoadValidity(WfCacheFileItf aBaseFile, int aIndex)
   {
      // Every opened file is accepted, which leaves only the file-count limit to trim the list.
      return true;
   }
   
   public String PrefixForDebug()
   {
      String ret = WeFiComCacheUtils.GetPrefix(mPidFileType);
      return ret;
   }
   
   private static final int MAX_FILES_DEFAULT = 1;

   private TPidFileType mPidFileType;
}
