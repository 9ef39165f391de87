/*
 * Combines five community cache managers (verified, captive, public, quality and provisioning),
 * whose files live in a pids subfolder of the given root, behind one object guarded by its own
 * monitor. Server requests are built from all managers. Responses go to a download manager, whose
 * callbacks gather finished temp files. When all downloads end, those files are copied to their
 * final names and every manager is reloaded. Loads that report asynchronous mode are counted, and
 * observers get CommCache_OnChange once none remain. Access point lookups query each manager in
 * turn, and a preference callback switches quality scores between time-slice and daily values.
 */
package com.bratenor.cache;

import com.bratenor.behave.BehaviorCacheDataProviderItf;
import com.bratenor.behave.BehaviorCacheFileDataItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.conf.wrap.WfPreferencesItf;
import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.srvr.TCategory;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

import wefi.cl.CommCacheReq;
import wefi.cl.CommCacheRes;
import wefi.cl.ReqPartition;
import wefi.cl.WeFiHesConv;

/**
 * Implements {@link CommunityCacheItf}
 */
public class CommunityCacheMgr implements CommunityCacheItf,CommunityCacheDownloadMgrObserverItf, WfConfigObserverItf,BehaviorCacheDataProviderItf,WfCacheFileMgrObserverItf
{
	/**
	 * Appended to the normalized root directory in SetFullPath to form the folder every manager
	 * loads from and the download manager writes into.
	 */
	private static final String PIDS_DIR = "pids";
	private static final String mModule = "CommCache";
	private FileMgrItf mFileMgr;
	private WeFiComCacheBloomMgr mCaptiveMgr;
	private WeFiComCacheBloomMgr mVerifiedMgr;
	private WfProvCacheMgr mProvCache;
	private CommunityCacheDownloadMgr mDownloadMgr;
	private WfQualityCacheMgr mQualityCache;
	/**
	 * A fresh list is made when a download session starts and gets one entry per successful
	 * download. The all-complete handler takes it and sets it to null, so null or empty means
	 * there is nothing to accept.
	 */
	private ArrayList<WfStringAdapter> mDownloadedFiles;
	private ArrayList<CommunityCacheObserverItf> mObservers;
	/**
	 * Counts manager loads that returned asynchronous mode and have not yet reported completion.
	 * Server requests are built only at zero, and observers are told of a change when it returns
	 * to zero.
	 */
	private int mNumAsync;
	private WfPublicCacheMgr mPublicCache;
	private WfCacheConfigItf  mCacheConfig;
	private String mPidsDirFullPath;
	/**
	 * True while managers are closed and downloaded files are being copied. Lookups then report no
	 * data and BuildServerRequest returns null.
	 */
	private boolean mReloading;
	/**
	 * Starts true, then is overwritten from preferences in LoadConfig and by later config
	 * callbacks. It selects between the current time-slice score and the daily score in
	 * RestoreQualityFromRecord.
	 */
	private boolean mUsingQualityTimeSlices = true;
	
	/**
	 * Construction happens in two steps. If Construct fails, it has already closed whatever it
	 * opened and rethrows the error as a WfException.
	 */
	public static CommunityCacheMgr CreateAndOpen(String wefiRootDir,WfCacheConfigItf cacheConfig,WfConfigItf config) throws WfException
	{
		CommunityCacheMgr self = new CommunityCacheMgr(cacheConfig);
		self.Construct(wefiRootDir,config);
		return self;
	}
	public void Close()
	{
		synchronized(this) 
		{
		    DoClose();			
		}
	}
	public boolean IsOpen()
	{
		synchronized(this) 
		{
		    // Open state is defined only by the file manager being present. The download
		    // completion handler checks this to decide whether it must open one temporarily.
		    return (mFileMgr != null);			
		}
	}
	public void RegisterObserver(CommunityCacheObserverItf observer)
	{
		synchronized(this) 
		{
			// A null observer is ignored. Duplicates are not checked, so an observer added twice
			// is notified twice.
			if (observer != null)
			   mObservers.add(observer);
		}
	}
	/**
	 * Current time changed. Notify quality cache according to chosen policy.
	 * This method does nothing if time slices not configured.
	 */
	public void UpdateQualityTime()
	{
		if (mUsingQualityTimeSlices)
		{
			// Returns whether the time-slice index moved, and observers are told only then,
			// because only then can restored quality scores differ.
			boolean timeSliceChanged = mQualityCache.UpdateTimeIndex();
			if (timeSliceChanged)
			   TellObserversOnChange();
		}
	}
	
	private void DoClose()
	{
		// Managers are closed first, then the file manager they were loaded through. Setting it to
		// null is what makes IsOpen report false.
		CloseManagers();
		if (mFileMgr != null)
		{
			mFileMgr.Close();
			mFileMgr = null;
		}
	}
	/**
	 * Each manager is null-checked because Construct can fail before all of them are created. The
	 * download manager is not closed here.
	 */
	private void CloseManagers()
	{
		if (mPublicCache != null)
			mPublicCache.Close();
		if (mCaptiveMgr != null)
			mCaptiveMgr.Close();
		if (mVerifiedMgr != null)
		    mVerifiedMgr.Close();
		if (mQualityCache != null)
			mQualityCache.Close();
		if (mProvCache != null)
			mProvCache.Close();
	}
	private CommunityCacheMgr(WfCacheConfigItf cacheConfig)
	{
		mCacheConfig = cacheConfig;
	}
	private void Construct(String wefiRootDir,WfConfigItf config) throws WfException
	{
		// The observer list is created before the try block, so notifications and Close work even
		// if a later step fails.
		mObservers  = new ArrayList<CommunityCacheObserverItf>();
		try
		{
			// Order matters: the path is needed by the folder and managers, the file manager must
			// be open before MkDir and loads, and managers must exist before the Reload calls use
			// them.
			SetFullPath(wefiRootDir);
			LoadConfig(config);
			CreateAndOpenFileMgr();
			CreatePidsFolder();
			RegisterObserver(mCacheConfig.GetComCacheObserver());
			CreateManagers();
			// Reset before the loads so that only the loads below are counted.
			mNumAsync = 0;
		    
			// Load plain files
			ReloadVerified();
			ReloadCaptive();
			ReloadPublic();
			ReloadQuality();
			ReloadProv();
		}
		catch(Exception e)
		{
			// Releases managers and the file manager that were opened before the failure, then
			// wraps the error text.
			Close();
			throw new WfException(e.toString());
		}
		if (WfLog.mLevel >= 3)
			WfLog.Info(mModule,new StringBuilder("Community Cache plain files loaded. Num encrypted files: ").append(mNumAsync));
		// When every load finished synchronously, observers are told now. Otherwise
		// CacheFileMgr_OnAsyncLoadComplete tells them when the last asynchronous load completes.
		if (mNumAsync == 0)
		   TellObserversOnChange();
	}
	private void LoadConfig(WfConfigItf config) throws WfException
	{
		// Subscribes to the preferences branch so that later changes arrive through the WfConfig_
		// callbacks and HandlePreferenceValue.
		config.AddObserver("/wefi/preferences",this);
		WfConfigWrapperItf wrapper = config.GetWrapper();
		WfPreferencesItf prefs = wrapper.GetPreferencesConfig();
		try
		{
			// The preferences object is opened only to read the time-slice flag and is closed in
			// the finally block even when reading fails. The catch rethrows the same exception.
			prefs.Open();
			mUsingQualityTimeSlices = prefs.GetUseQualityTimeSlices();
		}
		catch (WfException e)
		{
			throw e;
		}
		finally
		{
		    prefs.Close();			
		}		
	}
	private void ReloadVerified() throws WfException
	{
		// ReloadAndOpen returns the load mode, and only asynchronous loads are counted in
		// mNumAsync.
		IncreaseAsync(mVerifiedMgr.ReloadAndOpen(mFileMgr,mPidsDirFullPath));
	}
	private void ReloadCaptive() throws WfException
	{
		IncreaseAsync(mCaptiveMgr.ReloadAndOpen(mFileMgr,mPidsDirFullPath));
	}
	private void ReloadPublic() throws WfException
	{
		IncreaseAsync(mPublicCache.ReloadAndOpen(mFileMgr,mPidsDirFullPath));
	}
	private void ReloadQuality() throws WfException
	{
		IncreaseAsync(mQualityCache.ReloadAndOpen(mFileMgr,mPidsDirFullPath));
	}
	private void ReloadProv() throws WfException
	{
		// Provisioning files are read with ReadFiles, which yields no load mode, so they never add
		// to mNumAsync.
		mProvCache.ReadFiles(mFileMgr,mPidsDirFullPath);
	}
	private void IncreaseAsync(TCacheLoadMode mode)
	{
		if (mode == TCacheLoadMode.CLM_ASYNCHRONIC)
			++mNumAsync;
	}
	private void CreateAndOpenFileMgr() throws WfException
	{
		// An empty err means success. Any exception from the factory or Open closes the partly
		// created file manager and is rethrown as a WfException. If a file manager already exists,
		// nothing happens.
		String err = "";
		try
		{
    		if (mFileMgr == null)
    		{
	    		FileFactoryItf factory = FileGlobals.GetFactory();
		    	mFileMgr = factory.CreateFileMgr();
			    mFileMgr.Open();
    		}
		}
		catch(Exception e)
		{
			err = e.toString();
		}
		if (err.length() > 0)
		{
			if (mFileMgr != null)
			{
				mFileMgr.Close();
				mFileMgr = null;
			}
			throw new WfException(err);
		}
	}
	private void SetFullPath(String wefiRootDir) throws WfException
	{
		String rootDir = WeFiFileUtils.NormalizeDir(wefiRootDir);		
		// PIDS_DIR is appended with no separator of its own, so the joined path depends on how the
		// normalized root ends. The result is normalized again before being stored.
		String pidsFullPath = rootDir + PIDS_DIR;
		mPidsDirFullPath = WeFiFileUtils.NormalizeDir(pidsFullPath);
	}
	private void CreateManagers() throws WfException
	{
		CreateDownloadMgr();
		CreateVerifiedMgr();
		CreateCaptiveMgr();
		CreatePublicMgr();
		CreateQualityMgr();
		CreateProvMgr();
	}
	private void CreateDownloadMgr()
	{
		// Passing this as the observer routes the CommCacheDownload_ callbacks below back to this
		// object.
		mDownloadMgr = CommunityCacheDownloadMgr.Create(mPidsDirFullPath,this);		
	}
	private void CreateVerifiedMgr() throws WfException
	{
		// Verified and captive managers read the same configured maximum, GetMaximumBloomFiles.
		int maxVerifiedFiles = mCacheConfig.GetMaximumBloomFiles();
		mVerifiedMgr = WeFiComCacheBloomMgr.Create(TPidFileType.PFT_VERIFIED,maxVerifiedFiles);		
	}
	private void CreateCaptiveMgr() throws WfException
	{
		int maxCaptiveFiles = mCacheConfig.GetMaximumBloomFiles();
		mCaptiveMgr = WeFiComCacheBloomMgr.Create(TPidFileType.PFT_CAPTIVE,maxCaptiveFiles);		
	}
	private void CreatePublicMgr() throws WfException
	{
		int maxPublicFiles = mCacheConfig.GetMaximumCategoryFiles();
		mPublicCache = WfPublicCacheMgr.Create(maxPublicFiles,this);		
	}
	private void CreateQualityMgr() throws WfException
	{
		// Quality and provisioning managers are each limited to one file.
		int maxQualityFiles = 1;
		mQualityCache = WfQualityCacheMgr.Create(maxQualityFiles,this);		
	}
	private void CreateProvMgr() throws WfException
	{
		int maxProvFiles = 1;
		mProvCache = WfProvCacheMgr.Create(maxProvFiles);
	}
	private void CreatePidsFolder() throws IOException
	{
		// Requires the file manager opened by CreateAndOpenFileMgr, which is why that call comes
		// first in Construct.
		mFileMgr.MkDir(mPidsDirFullPath);
	}
	/**
	 *  @return null if no request to send to server.
	 */
	@Override
	public CommCacheReq BuildServerRequest()
	{
		CommCacheReq comCacheReq = null;
		synchronized (this)
		{  
		   // While a reload runs or asynchronous loads are pending, no request is built and the
		   // caller gets null.
		   if (!mReloading && (0 == mNumAsync))
		   {
			   if (WfLog.mLevel >= 4)
			       WfLog.Debug(mModule,"Building server request");
			   // Each manager appends its partitions to one shared list in a fixed order, and the
			   // list is then converted into the request.
			   ArrayList<ReqPartition> data = new ArrayList<ReqPartition>();
			   mVerifiedMgr.BuildServerRequest(data);
			   mCaptiveMgr.BuildServerRequest(data);
			   mPublicCache.BuildServerRequest(data);
			   mQualityCache.BuildServerRequest(data);
			   mProvCache.BuildServerRequest(data);
			   comCacheReq = new CommCacheReq();
			   comCacheReq.setPartitionElemReq(WeFiHesConv.FromReqPartitionList(data));
		   }
		}
		return comCacheReq;
	}
	/**
	 *  Called once upon communication with server to report community cache files update.
	 */
	@Override
	public void HandleServerResponse(CommCacheRes res)
	{
		// This method does not lock anything, it depends upon the background thread mechanism
		mDownloadMgr.DownloadFiles(res);
	}
	/**
	 * Checks if a given Access Point is mentioned in a community cache file
	 * like verified, captive, public and quality.
	 * Called for every access point upon wifi scan.
	 * 
	 * @return true if available data found, false if no data found
	 */
	@Override
	public boolean RestoreDetails(MutableAccessPointItf ap)
	{
		synchronized(this) 
		{
			// During a reload the managers are closed, so no data is reported.
			if (mReloading)
				return false;
			// The non-short-circuit |= runs all four restorers even after one succeeds, so each
			// can set its own fields on ap.
			boolean restored = false;
			restored |= RestoreVerified(ap);
			restored |= RestoreCaptive(ap);
			restored |= RestorePublic(ap);
			restored |= RestoreQuality(ap);			
			return restored;
		}
	}
	
	/**
	 * For test/debug use only.
	 * @return descriptor for each loaded file.
	 */
	public ArrayList<WfCacheFileItf> GetComCacheFilesDebugOnly()
	{
		synchronized(this) 
		{
			ArrayList<WfCacheFileItf> lst = new ArrayList<WfCacheFileItf>();
			mVerifiedMgr.GetCacheItemsDebug(lst);
			mCaptiveMgr.GetCacheItemsDebug(lst);
			mPublicCache.GetCacheItemsDebug(lst);
			mQualityCache.GetCacheItemsDebug(lst);
			mProvCache.GetCacheItemsDebug(lst);
			return lst;
		}
	}	
	
	////////////////////////////////// Download completion ////////////////////////////////
	/**
	 * Called when a download session starts. Resets the list of downloaded files.
	 */
	@Override
	public void CommCacheDownload_OnDownloadStart()
	{
		synchronized(this) 
		{
		    // A new list per session drops any files from an earlier session that were never
		    // accepted.
		    mDownloadedFiles = new ArrayList<WfStringAdapter>();	
		}
		// Observers are called outside the lock, using a copy of the observer list.
		TellObserversDownloadStarted();
	}
	/**
	 * Called each time a file download is complete.
	 * For successful download, result will be WF_HTTP_OK and the file at fullPath
	 * is remembered for later acceptance.
	 * For unsuccessful download, result will hold the error code.
	 * @param url address the file was downloaded from
	 * @param fullPath local path of the downloaded file
	 * @param result download result
	 */
	@Override
	public void CommCacheDownload_OnDowloadComplete(String url,String fullPath,TWfHttpResult result)
	{
		synchronized(this) 
		{
			// Only successful downloads are kept for acceptance. Failures are only logged, but
			// observers hear about both.
			if (result == TWfHttpResult.WF_HTTP_OK)
			{
				if (WfLog.mLevel >= 4)
					WfLog.Debug(mModule,new StringBuilder("Got new file: ").append(fullPath));
				WfStringAdapter adapter = WfStringAdapter.Create(fullPath);
				mDownloadedFiles.add(adapter);
			}
			else
			{
				if (WfLog.mLevel >= 4)
					WfLog.Debug(mModule,new StringBuilder("Failed to download file: ").append(fullPath));				
			}
		}
		TellObserversOneDownloadCompleted(url,fullPath,result);
	}
	/**
	 * All Downloads complete. Now it is our turn to accept the downloaded files.
	 */
	@Override
	public void CommCacheDownload_OnAllDownloadsComplete()
	{
		if (WfLog.mLevel >= 3)
			WfLog.Info(mModule,"Community cache files download complete");		
		ArrayList<WfStringAdapter> files;
		boolean wasOpen;
		synchronized(this) 
		{
			// The list is taken and nulled under the lock, so a repeated completion call finds
			// null and returns at once.
			files = mDownloadedFiles;
			mDownloadedFiles = null;
			if ((files == null) || (files.size() == 0))
			    return;
			// The cache may have been closed since the download began. In that case the file
			// manager is opened just for this update and closed again below.
			wasOpen = IsOpen();
			if (!wasOpen)
			{
				try
				{
					CreateAndOpenFileMgr();
				}
				catch(WfException e)
				{
					if (WfLog.mLevel >= 1)
						WfLog.Err(mModule,new StringBuilder("Cannot create file mgr for updating files: ").append(e.toString()));								
					return;
				}
			}
			// Set under the lock before the managers are closed, so that lookups and request
			// building see it and back off.
			mReloading = true;
			// We close all managers before renaming files	
			CloseManagers();
		}
		// Copying runs outside the lock, while mReloading keeps lookups and request building away
		// from the closed managers.
		RenameDownloadedFiles(files);
		// We now open all managers
		synchronized(this) 
		{
			// Recounted from zero, since each reload below may add an asynchronous load.
			mNumAsync = 0;
			try
			{
				// We protect every load to allow partial loads
			    ReloadVerified();
			}
			catch(WfException e)
			{
				if (WfLog.mLevel >= 2)
					WfLog.Warn(mModule,new StringBuilder("Failed to reload verified Cache: ").append(e.toString()));												
			}
			try
			{
				// We protect every load to allow partial loads
				ReloadCaptive();
			}
			catch(WfException e)
			{
				if (WfLog.mLevel >= 2)
					WfLog.Warn(mModule,new StringBuilder("Failed to reload captive Cache: ").append(e.toString()));							
			}
			try
			{
				// We protect every load to allow partial loads
				ReloadPublic();
			}
			catch(WfException e)
			{
				if (WfLog.mLevel >= 2)
					WfLog.Warn(mModule,new StringBuilder("Failed to reload Public Cache: ").append(e.toString()));										
			}
			try
			{
				// We protect every load to allow partial loads
				ReloadQuality();
			}
			catch(WfException e)
			{
				if (WfLog.mLevel >= 2)
					WfLog.Warn(mModule,new StringBuilder("Failed to reload Quality Cache: ").append(e.toString()));							
			}
			try
			{
				// We protect every load to allow partial loads
				ReloadProv();
			}
			catch(WfException e)
			{
				if (WfLog.mLevel >= 2)
					WfLog.Warn(mModule,new StringBuilder("Failed to reload Prov Cache: ").append(e.toString()));							
			}			
			
			// If the file manager was opened only for this update, DoClose closes it again
			// together with the managers just reloaded.
			if (!wasOpen)
                DoClose();
			mReloading = false;
		}
		TellObserversDownloadCompleted();
		// When none of the reloads were asynchronous, observers hear of the change now. Otherwise
		// the last async completion tells them.
		if (mNumAsync == 0)
		    TellObserversOnChange();
		
	}
	/**
	 * Called asynchronously per file load completion.
	 */
	@Override
	public void CacheFileMgr_OnAsyncLoadComplete(WfCacheFilesMgrItf fileMgr,boolean success)
	{
		if (WfLog.mLevel >= 4)
			WfLog.Debug(mModule,new StringBuilder("Async load completed for cache files of type: ").append(fileMgr.PrefixForDebug()).append(", success = ").append(success));					
		boolean allLoaded = false;
		synchronized(this) 
		{
		   // Completions beyond the count are ignored, so the counter never goes below zero and
		   // OnChange fires only once per batch.
		   if (mNumAsync > 0)
		   {
			   --mNumAsync;
			   if (mNumAsync == 0)
				   allLoaded = true;
		   }
		}
		if (allLoaded)
			TellObserversOnChange();
	}	
	/////////////////////////////Observers ///////////////////////////////////////	
	private void TellObserversDownloadStarted()
	{
	   // Each notifier iterates over a copy taken under the lock, so observers are called without
	   // holding the monitor, and registrations made during a callback do not disturb the loop.
	   ArrayList<CommunityCacheObserverItf> listCopy = DuplicateObserverList();
	   if (listCopy != null)
	   {
		   int size = listCopy.size();
		   for(int i = 0;i < size;i++)
		   {
			   CommunityCacheObserverItf curr = listCopy.get(i);
			   curr.CommCache_OnDownloadStart();
		   }		   
	   }
	}
	private void TellObserversOneDownloadCompleted(String url,String fullPath,TWfHttpResult result)
	{
	   ArrayList<CommunityCacheObserverItf> listCopy = DuplicateObserverList();
	   if (listCopy != null)
	   {
		   int size = listCopy.size();
		   for(int i = 0;i < size;i++)
		   {
			   CommunityCacheObserverItf curr = listCopy.get(i);
			   curr.CommCache_OnDowloadComplete(url,fullPath,result);
		   }		   
	   }		
	}
	
	private void TellObserversDownloadCompleted()
	{
	   ArrayList<CommunityCacheObserverItf> listCopy = DuplicateObserverList();
	   if (listCopy != null)
	   {
		   int size = listCopy.size();
		   for(int i = 0;i < size;i++)
		   {
			   CommunityCacheObserverItf curr = listCopy.get(i);
		       curr.CommCache_OnAllDownloadsComplete();
		   }		   
	   }
	}
	private void TellObserversOnChange()
	{		
	   ArrayList<CommunityCacheObserverItf> listCopy = DuplicateObserverList();
	   if (listCopy != null)
	   {
		   int size = listCopy.size();
		   for(int i = 0;i < size;i++)
		   {
			   CommunityCacheObserverItf curr = listCopy.get(i);
		       curr.CommCache_OnChange();
		   }		   
	   }
	}
	private ArrayList<CommunityCacheObserverItf> DuplicateObserverList()
	{
		ArrayList<CommunityCacheObserverItf> listCopy = null;
		synchronized(this) 
		{
			// The copy is null only before Construct creates the list.
			if (mObservers != null)
			{
				int size = mObservers.size();
				listCopy = new ArrayList<CommunityCacheObserverItf>(size);
				for(int i = 0;i < size;i++)
				{
				   CommunityCacheObserverItf observer = mObservers.get(i);
				   listCopy.add(observer);
				}
			}
			return listCopy;
		}		
	}
	//////////////////////////////////// File rename upon download completion /////////////////////
	private void RenameDownloadedFiles(ArrayList<WfStringAdapter> files)
	{
		int size = files.size();
		for(int i = 0;i < size;i++)
	    {
			WfStringAdapter adapter = files.get(i);
			String tmpFileName = adapter.GetValue();
			// The temp name is mapped back to its final name, and only files some manager claims
			// are copied. A failed copy deletes the partial destination, and the temp file is
			// deleted either way.
			String newFileName = WeFiComCacheUtils.RestoreOriginalFileName(tmpFileName);
			boolean verifiedFile = mVerifiedMgr.CaresAboutFile(newFileName);
			boolean captiveFile = mCaptiveMgr.CaresAboutFile(newFileName);
			boolean publicFile = mPublicCache.CaresAboutFile(newFileName);
			boolean qualityFile = mQualityCache.CaresAboutFile(newFileName);
			boolean provFile = mProvCache.CaresAboutFile(newFileName);
			if (verifiedFile || captiveFile || publicFile || qualityFile || provFile)
			{
				try
				{
				    mFileMgr.CopyFile(tmpFileName, newFileName);
				}
				catch (IOException e)
				{
					DeleteFile(newFileName);
				}
			}
			DeleteFile(tmpFileName);
	    }				
	}
	/**
	 * Deletion is best effort: IOException is swallowed.
	 */
	private void DeleteFile(String fullName)
	{
		try
		{
			mFileMgr.DeleteFile(fullName);
		}
		catch(IOException e)
		{}
	}
	//////////////////////////////////// Methods for connected access points restoration from cache ////////////////////////
	private boolean RestoreVerified(MutableAccessPointItf ap)
	{
		Bssid bssid = ap.GetBssid();
		boolean inCache = mVerifiedMgr.DoesExist(bssid);
		if (inCache)
		{
			// Sets the flag only for a hit. A miss leaves whatever value ap already had.
			ap.SetInternetVerified(inCache);
			ap.AddCacheType(TCacheType.CTP_COMMUNITY_VERIFIED);
		}
		return inCache;
	}
	private boolean RestoreCaptive(MutableAccessPointItf ap)
	{
		Bssid bssid = ap.GetBssid();
		boolean inCache = mCaptiveMgr.DoesExist(bssid);
		if (inCache)
		{
			ap.SetIsCaptive(inCache);
			ap.AddCacheType(TCacheType.CTP_COMMUNITY_CAPTIVE);
		}
		return inCache;
	}
	private boolean RestorePublic(MutableAccessPointItf ap)
	{
		Bssid bssid = ap.GetBssid();
		// A null record means the public cache has no entry for this bssid.
		WfPublicCacheBssidRecord publicRecord = mPublicCache.GetFromCache(bssid);
		boolean found = publicRecord != null;
		if (found)
		{
			TCaptiveLoginType loginType = publicRecord.GetCaptiveInfo();
			TCaptivePayType payType = publicRecord.GetPayType();
			// Category codes the enum does not recognise become CTG_OTHER through CodeToCategory.
			TCategory category = CodeToCategory(publicRecord.GetCategoryCode());
			ap.SetLoginType(loginType);
			ap.SetPayType(payType);
			ap.SetCategory(category);
			ap.AddCacheType(TCacheType.CTP_COMMUNITY_PUBLIC);
		}
		return found;		
	}
	private boolean RestoreQuality(MutableAccessPointItf ap)
	{
		Bssid bssid = ap.GetBssid();
		WfQualityCacheRecord qualityRecord = mQualityCache.GetFromCache(bssid);
		boolean found = qualityRecord != null;
		if (found)
		{
			RestoreQualityFromRecord(ap,qualityRecord);
		}
		return found;
	}
	private void RestoreQualityFromRecord(MutableAccessPointItf ap,WfQualityCacheRecord qualityRecord)
	{
		long bitsPerSecond = qualityRecord.GetBandwidthBitsPerSecond();
		byte[] historicScores = qualityRecord.GetHistoricScores();
		// The layout of historicScores follows from these indices. With N time slices, wifi slice
		// scores sit at 0..N-1 and the daily wifi score at N, while cell scores sit N+1 later. For
		// example, N=4 puts slice 2 at wifi 2 and cell 7, daily wifi at 4 and daily cell at 9, so
		// the array needs at least 2N+2 entries.
		int dailyIndex = mQualityCache.GetNumTimeSlices();
		int wifiScoreIndex = dailyIndex;
		if (mUsingQualityTimeSlices)
		    wifiScoreIndex = mQualityCache.GetTimeSliceIndex();
		int cellScoreIndex = CellScoreIndex(wifiScoreIndex);
		int wifiScore = historicScores[wifiScoreIndex];
		int cellScore = historicScores[cellScoreIndex];
		if (mUsingQualityTimeSlices)
		{
		   // A score of -1 for the current slice falls back to the daily score at the matching
		   // wifi or cell position.
		   if (wifiScore == -1)
		       wifiScore = historicScores[dailyIndex];
		   if (cellScore == -1)
			   cellScore = historicScores[CellScoreIndex(dailyIndex)];
		}
		ap.SetHistoricQualityToAtLeast(bitsPerSecond, wifiScore, cellScore);
		ap.AddCacheType(TCacheType.CTP_COMMUNITY_QUALITY);
	}
	private int CellScoreIndex(int wifiScoreIndex)
	{
		int numTimeSlices = mQualityCache.GetNumTimeSlices();
		// The +1 skips the daily wifi entry at index N, so cell entries start at N+1.
		return wifiScoreIndex + numTimeSlices + 1;
	}
	private static TCategory CodeToCategory(int code)
	{
		TCategory cat;
		try
		{
		    // FromIntToEnum throws WfException for codes it does not know, and this method maps
		    // those to CTG_OTHER.
		    cat = TCategory.FromIntToEnum(code);
		}
		catch(WfException e)
		{
			cat = TCategory.CTG_OTHER;
		}
		return cat;
	}
	////////////////////////////////////Configuration observer methods /////////////////////////////
	@Override
	public void WfConfig_OnValueChanged(String fullPath,WfConfigValueItf oldValue,WfConfigValueItf newValue)
	{
		// Both changed and newly created values go through HandlePreferenceValue, and its return
		// value is ignored.
		HandlePreferenceValue(fullPath,newValue);
	}
	@Override
	public void WfConfig_OnValueCreated(String fullPath,WfConfigValueItf value)
	{
		HandlePreferenceValue(fullPath,value);
	}
	@Override
	public void WfConfig_OnValueRemoved(String fullPath,WfConfigValueItf oldValue)
	{
		// We do nothing upon value removal
	}
	/////////////////////////////////// Behavior cache data provider methods. ///////////////////////////////////////
	@Override 
	public ArrayList<BehaviorCacheFileDataItf> BehaviorCacheDataProvider_GetCacheFiles(String prefix)
	{
		// Returns null for a prefix that maps to no manager, and otherwise a list that may be
		// empty.
		ArrayList<BehaviorCacheFileDataItf> result = null;
		WfCacheFilesMgr mgr = GetMgrByPrefix(prefix);
		if (mgr != null)
		{
		   ArrayList<WfCacheFileItf> lst = mgr.GetFiles();
		   int size = lst.size();
		   // Capacity is kept at least 1 when the manager has no files.
		   int initialCapacity = 1;
		   if (size > 0)
			   initialCapacity = size;
		   result = new ArrayList<BehaviorCacheFileDataItf>(initialCapacity);
		   for(int i = 0;i < size;i++)
		   {
			   WfCacheFileItf f = lst.get(i);
			   BehaviorCacheFileDataItf itf = CommCacheBehaveFileData.Create(f.GetRelativeName(), f.GetFileId(), f.GetServerTimeStamp());
			   result.add(itf);
		   }
		}
		return result;
	}
	private WfCacheFilesMgr GetMgrByPrefix(String prefix)
	{
		TPidFileType type = WeFiComCacheUtils.GetPrefixType(prefix);
		WfCacheFilesMgr mgr = GetMgrByType(type);
		return mgr;
	}
	private WfCacheFilesMgr GetMgrByType(TPidFileType type)
	{
		WfCacheFilesMgr mgr = null;
		// Public and quality managers are selected by their encrypted file types. Any other type
		// leaves mgr null.
		switch(type)
		{
		   case PFT_VERIFIED:
			   mgr = mVerifiedMgr;
			   break;
		   case PFT_CAPTIVE:
			   mgr = mCaptiveMgr;
			   break;
		   case PFT_PUBLIC_ENCRYPTED:
			   mgr = mPublicCache;
			   break;
		   case PFT_QUALITY_ENCRYPTED:
			   mgr = mQualityCache;
			   break;
		   case PFT_PROVISIONING:
			   mgr = mProvCache;
			   break;
		   default:
			   break;
		}
		return mgr;		
	}
	/////////////////// Update due to change in config values //////////////////////
	/**
	 * Loads or changes a value within "preferences" branch.
	 * @param fullPath path deliverd by caller
	 * @param value to address
	 * @return true if the path names a known preference
	 */
	private boolean HandlePreferenceValue(String fullPath,WfConfigValueItf value)
	{
		// The prefix is 17 characters long. A path must start with it, be at least 19 characters,
		// and have '/' at index 17. For example, the prefix plus "/quality_time_slices" yields the
		// relative name "quality_time_slices", while the prefix plus "X/..." fails the slash
		// check.
		String prefPath = "/wefi/preferences";
		int prefPathLen = prefPath.length();
		int fullPathLen = fullPath.length();
		boolean ret;
		if (fullPath.indexOf(prefPath) != 0)
			ret = false;
		else
		{
		   if (fullPathLen < (prefPathLen + 2))
			   ret = false;
		   else
		   {
			   if (fullPath.charAt(prefPathLen) != '/')
				   ret = false;
			   else
			   {
				   String relative = fullPath.substring(prefPathLen+1,fullPathLen);
				   // ret stays true if the value conversion throws. In that case the flag keeps
				   // its old value and observers are not told.
				   ret = true;
				   boolean tellObservers = false;
				   try
				   {
					   if (relative.equals("quality_time_slices"))
					   {
						   mUsingQualityTimeSlices = ValueToBool(value);
						   tellObservers = true;
					   }
					   else
						   ret = false;
				   }
				   catch(WfException e)
				   {
					   if (WfLog.mLevel >= 1)
						   WfLog.Err(mModule,new StringBuilder("Bad new value for ").append(fullPath).append(": ").append(e.toString()));					   
				   }
				   // Observers are notified only after the flag was actually updated, outside the
				   // try block.
				   if (tellObservers)
					   TellObserversOnChange();					   
			   }
		   }
		}
		return ret;
	}
	private boolean ValueToBool(WfConfigValueItf value) throws WfException
	{
		// The Integer is unboxed, and any nonzero value means true.
		Integer intObjVal = value.GetInt32();
		int intVal = intObjVal;
		return (intVal != 0);
	}
}
