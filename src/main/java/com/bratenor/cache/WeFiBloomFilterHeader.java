/*
 * Parses the fixed header of a bloom filter file from a WeFiBitsFile and exposes its values
 * through read-only getters. Create builds an instance and reads the header straight away, so
 * every returned object is fully populated. Any IOException from the reader is rethrown as
 * WfException. Fields are read in a fixed order: a 32-bit version, a 64-bit server time stamp,
 * five 32-bit values (PID, spots, hash bits, filter count, body offset), then one 32-bit index per
 * filter.
 */
package com.bratenor.cache;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

class WeFiBloomFilterHeader implements WfUnknownItf
{
   public static WeFiBloomFilterHeader Create(WeFiBitsFile aBinInput) throws WfException
   {
      WeFiBloomFilterHeader self = new WeFiBloomFilterHeader();
      self.Construct(aBinInput);
      return self;
   }
   
   // returns the offset of the bloom filter body from the beginning of the file 
   public int GetBodyOffsetInBytes() 
   {
      return mBodyOffsetInBytes;
   }

   // returns whether this bloom filter file version is supported
   public boolean IsVersionSupported() 
   {
      int ver = GetMsgVer();
      // Versions at or below the supported one pass. ReadHeaderFields already rejects higher
      // versions, so an instance built by Create always yields true here.
      boolean ret = (ver <= mCommCacheVer);
      return ret;
   }

   public int    GetMsgVer()        {return mMsgVer;}       // the bloom filter file version      
   public long  GetServerTimeStamp(){return mServerTimeStamp;}       // the bloom filter file server time stamp      
   public int    GetPID()           {return mPID;}       // provider ID
   public int    GetNumOfSpots()    {return mNumOfSpots;}   // number of spots the filter represents
   public int    GetHashBits_h()    {return mHshBits_h;}         // the number of bits representing each spot in the filter  
   public int    GetNumOfFilters_k(){return mNumOfFilters_k;}    // the number of hash functions used to initialize the filter 
   public int[] GetFilterIndices(){return mFilterIndices;}  // the numbers used to initialize the filter hash functions 

   /**
    * Highest file version this reader accepts; it is checked both while parsing and in
    * IsVersionSupported.
    */
   private static final int mCommCacheVer = 1;

   private int    mMsgVer = 0;       // the bloom filter file version      

   private long  mServerTimeStamp = 0;       // the bloom filter file server time stamp      
   private int    mPID = 0;       // provider ID
   private int    mNumOfSpots = 0;   // number of spots the filter represents
   private int    mHshBits_h = 0;         // the number of bits representing each spot in the filter  
   private int    mNumOfFilters_k = 0;    // the number of hash functions used to initialize the filter 
   private int[] mFilterIndices;  // the numbers used to initialize the filter hash functions 
   private int    mBodyOffsetInBytes = 0; // offset of the bloom filter 

   private WeFiBloomFilterHeader()
   {
   }

   private void Construct(WeFiBitsFile aBinInput) throws WfException
   {
      try
      {
         ReadHeaderFields(aBinInput);          
      }
      catch (IOException x)
      {
         throw new WfException(x.toString());
      }
   }
   
   private void ReadHeaderFields(WeFiBitsFile aBinInput) throws WfException,IOException
   {
      mMsgVer          = aBinInput.ReadInt32();
      // The version is checked before anything else is read, so a newer file fails without the
      // rest of the header being consumed.
      if (mMsgVer > mCommCacheVer)
         throw new WfException("version mismatch");      
      mServerTimeStamp = aBinInput.ReadInt64();
      
      mPID             = aBinInput.ReadInt32();
      mNumOfSpots      = aBinInput.ReadInt32();
      mHshBits_h       = aBinInput.ReadInt32();
      mNumOfFilters_k  = aBinInput.ReadInt32();
      mBodyOffsetInBytes = aBinInput.ReadInt32();
      // With k read above, the header spans 32 + 4k bytes; k = 3 gives 32 + 12 = 44. A k of zero
      // leaves an empty array and reads nothing more.
      mFilterIndices      = new int[mNumOfFilters_k]; 
      for (int i = 0; i < mNumOfFilters_k; i++)
         mFilterIndices[i] = aBinInput.ReadInt32();   
   }
 
}
