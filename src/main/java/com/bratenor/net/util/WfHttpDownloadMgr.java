package com.bratenor.net.util;

import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Runs queued downloads one at a time. While a download is in progress, the head of mQueue is the
 * item being fetched. The observer gets one completion per item, then an all-complete call once
 * the queue drains.
 */
public class WfHttpDownloadMgr implements WfHttpDownloaderObserverItf
{
	// Invariant part
	private boolean                         mDownloadInProgress = false; // Are we already downloading something?
	private WfHttpDownloader                mDownloader         = null;
	/**
	 * Index 0 is the item in progress; the others wait until CheckQueue starts them one by one.
	 */
	private ArrayList<DownloadQueueElement> mQueue              = null;
	private WfHttpDownloadMgrObserverItf    mObserver           = null;
	
	private final static String             mModule = "Download Mgr";
	/**
	 * Passed to Start as the time allowed with no incoming data before the download is dropped.
	 */
	private final static int                mDownloadTimeout = 60000; // 1 minute in msec
	
	private void Construct()
	{
	}
	
	public static
	WfHttpDownloadMgr Create(WfHttpDownloadMgrObserverItf pObserver)
	{
		WfHttpDownloadMgr self = new WfHttpDownloadMgr(pObserver);
		self.Construct(); // Never fails
		return self;
	}
	
	/**
	 * Cancels a download in progress; safe to call more than once
	 */
	public void Destruct()
	{
		synchronized (this)
		{ 
    		// Only the running transfer is cancelled; queued items stay in mQueue.
    		if (mDownloadInProgress)
    		{
    			mDownloader.Cancel();
    			mDownloader = null;
    			mDownloadInProgress = false;
    		}
		}
	}

	// cstor
	private WfHttpDownloadMgr(
			WfHttpDownloadMgrObserverItf pObserver)  // Downloads observer
	{
		// Variant part
		mDownloadInProgress = false;
		mQueue = new ArrayList<DownloadQueueElement>();
		mObserver = pObserver;
	}
	
	/**
	 * Add the URL to download and destination path in local filer to the download queue
	 * Refuses to add an equal entry
	 * @param pUrl          -
	 * @param pFullPathName -
	 * @throws WfException  -
	 */
	public void 
	Enqueue(
			String pUrl,     // URL of remote file
			String pFullPathName) // Destination path to store locally
		throws WfException, IOException
	{
		DownloadQueueElement e = 
				new DownloadQueueElement (pFullPathName, pUrl);
		Enqueue(e);
	}

	/**
	 * Refuses to add an equal entry
	 * @param pElmt
	 * @throws WfException
	 * @throws IOException 
	 */
	public void 
	Enqueue(
			DownloadQueueElement pElmt)
		throws WfException, IOException
	{
		String downloadUrl  = pElmt.getUrl();
		String downloadPath = pElmt.getFullPathName();
		synchronized (this)
		{ 
			int size = mQueue.size();
			for (int i = 0; i < size; i++)
			{
				DownloadQueueElement e = mQueue.get(i);
				String existingUrl     = e.getUrl();
				String existingPath    = e.getFullPathName();
				// An entry equal in URL and path is not added again; the same URL for another path is.
				if (downloadUrl.equals(existingUrl))  // Some one already requested to download the same URL
				{
					if (downloadPath.equals(existingPath)) // For same target
					{
						e.setFullPathName(downloadPath);
						return; // Do not add duplicate entries
					}
				}
			}
			if (WfLog.mLevel >= 4) { WfLog.Debug(mModule,"Item added to download queue: "); }
			if (WfLog.mLevel >= 4) { WfLog.Debug(mModule,"  url  = " + pElmt.getUrl()); }
			if (WfLog.mLevel >= 4) { WfLog.Debug(mModule,"  path = " + pElmt.getFullPathName()); }
			// OnItemAdded runs under the same lock. If it throws, the element stays queued and the
			// exception reaches the caller.
			mQueue.add(pElmt);
			OnItemAdded();
		}
	}

	/**
	 * Add all from given list to the download queue
	 * @param pList
	 * @throws WfException
	 * @throws IOException 
	 */
	public void 
	Enqueue(
			ArrayList<DownloadQueueElement> pList)
		throws WfException, IOException
	{
		int size = pList.size();
		for (int i = 0; i < size; i++)
		{
			DownloadQueueElement e = pList.get(i);
			// The first exception stops the loop. Elements already added stay queued and the rest
			// are not added.
			Enqueue(e); // Issue every element until external error
		}
	}
	
	/**
	 * Thread off new download job, return immediately
	 * @throws WfException
	 * @throws IOException 
	 */
	private void OnItemAdded()
		throws WfException, IOException
	{
		// When busy, the new item only waits; CheckQueue starts it after the current download
		// completes.
		if (!mDownloadInProgress)
		{
			DownloadQueueElement elmt = mQueue.get(0);
			String      url      = elmt.getUrl();
			String      file     = elmt.getFullPathName();
			mDownloader = WfHttpDownloader.Create();
			if (mDownloader == null)
			{
				throw new WfException("Failed to create WfHttpDownloader object"); 
			}
			mDownloader.Start(
					url,     // URL in web
					file,    // Destination file
					this,    // Call us back
					mDownloadTimeout // How long to wait
					); 
			// Set only after Start returns. If Create or Start throws, this stays false and the
			// head is tried again on the next start.
			mDownloadInProgress = true;
		}
	}

	@Override
	/**
	 * Downloader informs us download concluded 
	 * ( Either success or fail)
	 */
	public void OnDownloadComplete(
			String         pUrl,     // URL to download
			TWfHttpResult pRes)     // Download result
	{
		String       lastUrl;
		String       lastDestinationPath;
		synchronized(this)
		{ 
			mDownloadInProgress = false; // Not anymore
			mDownloader         = null;
			// The head is removed only when its URL equals the completed one; otherwise it stays
			// and CheckQueue starts it again.
			DownloadQueueElement elmt = mQueue.get(0);
			lastUrl                   = elmt.getUrl();
			lastDestinationPath       = elmt.getFullPathName();
			
			if (lastUrl.equals(pUrl)) // Only remove the head if it is the completed URL
			{
				mQueue.remove(0);     // Done with it
			}
		}
		// Observer calls are made outside the lock.
		NotifyDownloadComplete(lastUrl, lastDestinationPath, pRes);
		CheckQueue();
	}

	/**
	 * Check if more entries are waiting in download queue
	 */
	private void CheckQueue()
	{
		DownloadQueueElement elmt = null;
		boolean noMoreDownloads = false;
		boolean issueSuccess;
		// Each head that fails to start is removed and reported as WF_HTTP_GENERAL_ERROR, then the
		// next head is tried. The loop ends when one starts, or when the queue empties and the
		// all-complete call is made.
		do
		{
			issueSuccess = true;
			synchronized(this)
			{ 
				if (mQueue.isEmpty())
				{
					noMoreDownloads = true; 
				}
				else
				{
					try
					{
						OnItemAdded();
					}
					catch (Exception e)
					{
						// Dropping the failed head lets the loop move on instead of retrying the
						// same item.
						elmt = mQueue.remove(0);
						issueSuccess = false;
					}
				}
			}
			if (noMoreDownloads)
			{
				mObserver.WfHttpDownloadMgr_OnAllDownloadsComplete();
				return;
			}
			if (issueSuccess)
			{
				return;
			}
			mObserver.WfHttpDownloadMgr_OnDowloadComplete(
					elmt.getUrl(),
					elmt.getFullPathName(),
					TWfHttpResult.WF_HTTP_GENERAL_ERROR);
		}
		while (!issueSuccess);
	}
	
	/**
	 * Simply forward to observer
	 * @param pUrl      - Download complete for this URL
	 * @param pFullPath - Location in local dir
	 * @param pRes      - Download result 
	 */
	private void NotifyDownloadComplete(
			String       pUrl,   // URL that was downloaded
			String       pFullPath, // Which file name it was downloaded to
			TWfHttpResult pRes)      // What was the result, OK or fail?
	{
		mObserver.WfHttpDownloadMgr_OnDowloadComplete(pUrl, pFullPath, pRes);
	}
	
	@Override
	public void OnDownloadProgress(int byteCount)
	{
	}

	@Override
	public void OnRedirect(String newUrl)
	{
	}

	@Override
	public void OnLengthDetected(int len)
	{
	}	
}
