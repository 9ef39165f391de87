/*
 * Adds cipher management and optional background loading to the base files manager. StartLoading
 * compares the candidate count with the number of ciphers created so far. If there are enough
 * ciphers it loads at once; otherwise it hands itself to the threads factory, and
 * StartLongOperation creates the missing ciphers, loads and notifies the observer. Ciphers are
 * kept across reloads, so a later reload with no more candidates than ciphers loads synchronously.
 * mReloading is true from StartLoading until loading finishes or cipher creation fails.
 */
package com.bratenor.cache;

import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.ThreadsFactoryItf;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

abstract class WfEncryptedCacheFilesMgr extends WfCacheFilesMgr implements WfAsyncItf 
{
   public TCacheLoadMode StartLoading() throws WfException // loads on a thread when more ciphers are needed
   {
      mReloading = true;
     
      TCacheLoadMode mode;
      // make sure we have an adequate number of ciphers to load all the files,
      int numCandidates = super.NumCandidates();
      int numCiphers = mCiphers.size();
      // Example: 5 candidates with 2 ciphers go asynchronous, while 2 candidates with 5 ciphers
      // load right away.
      if (numCandidates > numCiphers)
      {
         if (WfLog.mLevel >= 3)
            WfLog.Info(mModule, new StringBuilder("Need more ciphers for files of type ").append(PrefixForDebug()).append(". ciphers=").append(numCiphers).append(", candidates=").append(numCandidates).append(". Starting thread."));

         mThreadsFactory.LaunchAsyncOperation(this);
         mode = TCacheLoadMode.CLM_ASYNCHRONIC;
      }
      else
      {
         // load synchronously
         DoLoadCandidates();   
         mode = TCacheLoadMode.CLM_SYNCHRONIC;
      }   
      return mode;
   }
   
   // required override of WfAsyncItf
   
   // our job is to make sure that we have a sufficient number of ciphers to load all our files 
   // and if so, load the files that are not loaded yet  
   public int StartLongOperation()
   {
      int ret = 0;
      int numCandidates = super.NumCandidates();
      int numCiphers = mCiphers.size();
      // Only the shortfall is created: 5 candidates and 2 ciphers create 3, and none are created
      // when candidates do not exceed ciphers.
      int notYetAllocated = numCandidates - numCiphers;
      if (WfLog.mLevel >= 3)
         WfLog.Info(mModule, new StringBuilder("Creating ciphers for cache files: ").append(PrefixForDebug()).append(" (notLoaded=").append(notYetAllocated).append(", total=").append(numCandidates).append(")"));
      try
      {
         WfEncFactoryItf encFactoryItf = WfEncGlobals.GetFactory();
         for (int i = 0; i < notYetAllocated; i++)
         {
            WfCipherItf cipher = encFactoryItf.CreateCipher("AES/CBC/PKCS5Padding"); 
            // If creation fails part way, the ciphers already added are kept, so a later attempt
            // creates only the remainder.
            mCiphers.add(cipher);
         }
      }
      catch (WfException x)
      {
         if (WfLog.mLevel >= 1)
            WfLog.Err(mModule, new StringBuilder("Failed to initialize ciphers: ").append(x.toString()));
         ret = 1;
         // On failure no file is loaded and the observer is told false. The candidate list stays
         // until the next reload replaces it.
         mReloading = false;
      }

      boolean success = ret == 0;
    
      if (success)
      {
         if (WfLog.mLevel >= 3)
            WfLog.Info(mModule, new StringBuilder("Ciphers created for cache files: ").append(PrefixForDebug()));
         DoLoadCandidates();
      }
      
      // The observer is notified only on this path, never when StartLoading loads synchronously.
      if (mObserver != null)
         mObserver.CacheFileMgr_OnAsyncLoadComplete(this, success);
      
      return ret;
   }
  
   protected WfEncryptedCacheFilesMgr(int aMaxFiles, WfCacheFileMgrObserverItf aObserver)
   {
      super(aMaxFiles);
      mObserver = aObserver;
   }
   
   protected void Construct() throws WfException
   {
      // The cipher list and threads factory are set before the base setup, and both must exist
      // before StartLoading is called.
      mCiphers = new ArrayList<WfCipherItf>();
      mThreadsFactory = ThreadsGlobals.GetFactory();

      // AES key material (placeholder)
      byte[] rbytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      mKey = WfEncGlobals.GetFactory().CreateSecretKeySpec(rbytes, 0, 16, "AES");
      
      super.Construct();
   }

   protected WfCipherItf GetCipher(int aIndex) throws WfException
   {
      WfCipherItf ret;
      int numCiphers = mCiphers.size();
      // Indices outside the created ciphers are rejected; for example, index 3 with 3 ciphers
      // throws.
      if ((aIndex < 0) || (aIndex >= numCiphers))
         throw new WfException("GetCipher got a bad index");
      ret = mCiphers.get(aIndex);
      return ret;
   }

   protected WfSecretKeySpecItf GetKey()
   {
      return mKey;
   }

   protected boolean  IsReloading()
   {
      return mReloading;
   }
   
   private void DoLoadCandidates()
   {
      super.LoadSynchronously();
      mReloading = false; 
   }
   
   /**
    * Starts true, so IsReloading reports a load in progress until the first load completes.
    */
   private boolean                        mReloading = true; // true while the files are being loaded
   private ArrayList<WfCipherItf>         mCiphers;
   private ThreadsFactoryItf             mThreadsFactory;
   private WfCacheFileMgrObserverItf      mObserver;
   private WfSecretKeySpecItf             mKey;
   
   private static final String mModule = "CommCache";
}
