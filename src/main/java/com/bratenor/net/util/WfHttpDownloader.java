package com.bratenor.net.util;

import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfNetFactoryItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Writes the body of one HTTP GET to a local file. Deletes the file on any failure and reports
 * through WfHttpDownloaderObserverItf.
 */
public class WfHttpDownloader  implements WfHttpDataReceiverItf
{
	private String                  mUrl               = null;
	private String                  mFullPath          = null;
	private WfHttpClientItf         mClient            = null;		 
	private FileMgrItf              mFileMgr           = null;		 
	private WfBinFileWriter         mFile              = null;
	private int                     mBytesCount        = 0; // Received so far
	/**
	 * Positive once set, because the header handler rejects zero and negative lengths.
	 */
	private int                     mExpectedDataLength= 0; // If 0 i.e. does not apply or yet to determine
	private WfHttpDownloaderObserverItf
	                                mNotify            = null;
	private boolean                 mConcluded         = false; // Set once the download has been concluded

	private final static String  mModule = "Download";
	
	public static WfHttpDownloader
	Create()
	{
		WfHttpDownloader pThis = new WfHttpDownloader();
		// Returns null when the client or file manager cannot be set up, so callers must check.
		if (!pThis.Construct())
		{
			pThis = null;
		}
		return pThis;
	}
	
	private WfHttpDownloader()
	{
	}
	
	private boolean Construct()
	{
		boolean success = false;
		try
		{
			WfNetFactoryItf       lnf   = WfNetGlobals.GetFactory();
			mClient = lnf.AllocateHttpClient();
			mFileMgr= CreateFileMgr();
			mFileMgr.Open();
			success = true;
		}
		catch (Exception e)
		{
			if (WfLog.mLevel >= 1) { WfLog.Err(mModule, "Construct() failed: " + e.getMessage()); }
			success = false;
		}
		finally
		{
			// mFile is still null here, so only the file manager is closed and released.
			if (!success)
			{
				CloseWriteFile(mFileMgr,mFile, true, mFullPath); // Pass the true to delete download file
			}
		}
		return success;
	}

	/**
	 * Separate thead issues the download and invokes us back during complete/progress
	 * Return immedately
	 * @param pUrl              - 
	 * @param pFullPath         -
	 * @param pNotify           -
	 * @param pTimeoutInMsec    -
	 * @throws WfException
	 * @throws IOException 
	 */
	public void Start(
			String                   pUrl,
			String                   pFullPath,
			WfHttpDownloaderObserverItf pNotify,
			int                      pTimeoutInMsec)      // How much time should pass with no incoming data to kill operation
		throws WfException, IOException
	{
		synchronized (this)
		{
			// Prevents a second Start while the client still has a request running.
			if (mClient.IsActive())
			{
				throw new WfException("Start called when downloader is already active");
			}
			mUrl       = pUrl;
			mFullPath  = pFullPath;
			mNotify    = pNotify;
			mConcluded = false;
			// The file is opened before the GET so that the first body part has somewhere to go.
			// If Open throws, no request is issued.
			mFile      = WfBinFileWriter.Create(mFileMgr);
			mFile.Open(mFullPath); // Opens output file
			mClient.FollowRedirection(true); // We read data at end point
			WfUnknownItf localAddr = null;
			WfUnknownItf serverAddr= null;
			try
			{
				mClient.IssueHttpGet(
			    		mUrl,
			    		this, // Here we accept files and provide progress notifications
			    		pTimeoutInMsec,
			    		localAddr,
			    		serverAddr);
			}
			catch (WfException e)
			{
				// The file is closed but kept when the request cannot be issued.
				mFile.Close(); // Best effort
				throw new WfException(e.toString());
			}
			if (WfLog.mLevel >= 4) { WfLog.Debug(mModule, "Start downloading: " + pUrl); }
		}
	}
	
	/**
	 * This is delivered by the upper layer to downloader when cancellation is demanded by the user
	 */
	public void 
	Cancel()
	{
		synchronized (this)
		{
			if (mClient != null)
			{
				mClient.Cancel();
			}
		}
	}
	
	/**
	 * Invoked every time when transaction is either successful or unrecoverable failure.
	 * notify observer with OnDownloadComplete()
	 * @param pRes  - Download result 
	 */
	private void ConcludeDownload(
			TWfHttpResult pRes)  // Unrecoverable failure during incoming data ?
		
	{
		// Any result other than WF_HTTP_OK deletes the partial file.
		boolean failed = (pRes != TWfHttpResult.WF_HTTP_OK);
		synchronized (this)
		{
			if (mConcluded)
			{
				return;
			}
			mConcluded = true;
		}
		
		// The client is cancelled before the file is closed. Callbacks check IsCancelled before
		// writing.
		Cancel();     // Tear down everything
		synchronized (this)
		{
			CloseWriteFile(mFileMgr, mFile, failed, mFullPath); // Pass the true to delete download file
		}
		// The observer is called outside the lock.
		mNotify.OnDownloadComplete(mUrl, pRes);
	}
	
	@Override
	/**
	 * Passed on to observer as we do not keep track here on redirection
	 */
	public void 
	HttpDataReceiver_OnFollowingRedirection(
			String   pUrl,       // Redirected to this target URL
			Object context) // Opaque context
	{
		mNotify.OnRedirect(pUrl); // The URL we are going to from where we came
	}

	@Override
	/**
	 * Check the right return code (200)
	 * Does not check for redirection
	 */
	/* (non-Javadoc)
	 * @see com.bratenor.net.WfHttpDataReceiverItf#HttpDataReceiver_OnReturnCode(int, java.lang.String, java.lang.Object)
	 */
	public THttpProgressDecision 
	HttpDataReceiver_OnReturnCode(
			int      pReturnCode,
			String   pUrl,         // Source URL for which this return happened
			Object context)        // Opaque context
	{
		THttpProgressDecision pDecision;
		pDecision             = THttpProgressDecision.HPD_CONTINUE;
		boolean concludeWithError = false;
		synchronized (this)
		{
			if (IsCancelled())
			{
				pDecision = THttpProgressDecision.HPD_CANCEL;
			}
			else { if (pReturnCode != HttpURLConnection.HTTP_OK)
			{
				if (WfLog.mLevel >= 1) { WfLog.Err(mModule,"HTTP error code "+pReturnCode+" downloading "+UrlRelativeName()); }
				pDecision = THttpProgressDecision.HPD_CANCEL;
				concludeWithError = true;
			} }
		}
		if (pDecision == THttpProgressDecision.HPD_CANCEL)
		{
			Cancel();
		}
		if (concludeWithError)
		{
			ConcludeDownload(TWfHttpResult.WF_HTTP_GENERAL_ERROR); // Out of sync technical failure
		}
		return pDecision;
	}
	
	@Override
	/**
	 * This is called to hand to upper layer part of body (payload)
	 * Just write to file, no parsing! HTML data is not taken from here
	 * Writing it to file is OK
	 * The very last body parameter has: true==pIsLastPiece
	 */
	public THttpProgressDecision 
	HttpDataReceiver_OnBodyPart(
			byte[] pBuff,         // Payload data received now
			int    pLen,          // Length
			boolean pIsLastPiece, // Was this the last body piece?
			Object context)       // Opaque context
	{
		THttpProgressDecision pDecision;
		if (IsCancelled())
		{
			pDecision = THttpProgressDecision.HPD_CANCEL;
		}
		else
		{
			boolean success = true;
			// Empty parts skip both the write and the length check, so a zero-length last piece is
			// not checked.
			if (pLen>0)
			{
				success = WriteToOuputFile(pBuff, pLen);
				if (!success)
				{
					ConcludeDownload(TWfHttpResult.WF_HTTP_GENERAL_ERROR); // Out of sync technical failure
					return THttpProgressDecision.HPD_CANCEL;
				}
				if (pIsLastPiece)
				{
					// Only verify the size when a content-length was announced
					if (mExpectedDataLength > 0 && mBytesCount != mExpectedDataLength)
					{
						ConcludeDownload(TWfHttpResult.WF_HTTP_GENERAL_ERROR); // Out of sync technical failure
					}
				}
			}
			mNotify.OnDownloadProgress(mBytesCount);
			pDecision = THttpProgressDecision.HPD_CONTINUE;
		}
		return pDecision;
	}

	@Override
	public void 
	HttpDataReceiver_OnComplete(
			TWfHttpResult pRes, // Result of transaction
			Object context)     // Opaque context
	{
		if (!mConcluded)
		{
			ConcludeDownload(pRes); // That all data was pushed before!
		}
	}

	@Override
	/**
	 * For us it is important only to see content-length or alike, if exists.
	 * If not - ok
	 */
	public THttpProgressDecision 
	HttpDataReceiver_OnHeader(
			String   pName,    // Which name i.e key or category for value
			String   pValue,   // Key data at specified header category
			Object context)    // Opaque context
	{
		THttpProgressDecision dec = THttpProgressDecision.HPD_CONTINUE; // I see no problems now
		boolean doNotify = false;
		boolean concludeWithError = false;
		synchronized (this)
		{
			if (IsCancelled())
			{
				dec = THttpProgressDecision.HPD_CANCEL;
				return dec;
			}
			// Header names are matched case-insensitively.
			if (pName.compareToIgnoreCase("content-length") == 0)
    		{
    			// A non-numeric value, or one above Integer.MAX_VALUE, makes parseInt throw
    			// NumberFormatException out of this callback.
    			mExpectedDataLength = Integer.parseInt(pValue);
    			if (mExpectedDataLength <= 0)
    			{
    				concludeWithError = true;
    				dec = THttpProgressDecision.HPD_CANCEL;
				}
    			else
    			{
    				doNotify = true;
    			}
			}
		}
		if (concludeWithError)
		{
			ConcludeDownload(TWfHttpResult.WF_HTTP_GENERAL_ERROR); // Out of sync technical failure
		}
		if (doNotify)
		{
			mNotify.OnLengthDetected(mExpectedDataLength);
		}
		return dec;
	}
	
	private String UrlRelativeName()
	{
		String relativeName;
		if (mUrl == null)
		{
			relativeName = "null";
		}
		else
		{
			int pos = mUrl.lastIndexOf('/');
			relativeName = mUrl.substring(pos + 1, mUrl.length());
		}
		return relativeName;
	}
	
	private boolean IsCancelled()
	{
		synchronized (this)
		{
			// A null client and an inactive one both count as cancelled, which also covers a
			// download that has already concluded.
			return ((mClient == null) || (!mClient.IsActive()));
		}
	}

	/**
	 * Append pLen bytes from given buffer to file
	 * @param pBuffer   - Source buffer
	 * @param pByteCount- Number of bytes to write
	 * @return True if did write
	 */
	private boolean
	WriteToOuputFile(
			byte[] pBuffer,
			int    pByteCount)
	{
		synchronized (this)
		{
			try
			{
				if (mFile == null)
				{
					return false;
				}
				mFile.Write(pBuffer, 0, pByteCount);
				// Counts only bytes that were written without error; the final length check
				// compares against this.
				mBytesCount += pByteCount;
			}
			catch (Exception e)
			{
				if (WfLog.mLevel >= 1) { WfLog.Err(mModule, "WriteToOuputFile() failed. " + e.getMessage()); }
				return false;
			}
		}
		return true;
	}
	
	private FileMgrItf
	CreateFileMgr()
    throws WfException
	{
		return FileGlobals.GetFactory().CreateFileMgr();
	}
	
	private static void
	ReleaseFileMgr(FileMgrItf pFileMgr)
	throws WfException
	{
		if (pFileMgr != null)
		{	
			FileGlobals.GetFactory().ReleaseFileMgr(pFileMgr);
		}
	}

	/**
	 * After closing file passing true will delete it
	 * @param pDoDelete -
	 */
	private static void
	CloseWriteFile(
			FileMgrItf     pFileMgr,
			WfBinFileWriter pWriteFile, 
			boolean        pDoDelete,
			String         pFullPath)
	{
		// Close and delete errors are ignored. A non-null file manager is always closed and
		// released.
		if (pWriteFile != null)
		{
			try
			{
				pWriteFile.Close();
			}
			catch (IOException e) {}
		}
		if (pDoDelete)
		{
			if (pFileMgr != null)
			{
				try
				{
					pFileMgr.DeleteFile(pFullPath);
				}
				catch (IOException e) {}
			}
		}
		if (pFileMgr != null)
		{
			pFileMgr.Close();
			try
			{
				ReleaseFileMgr(pFileMgr);
			}
			catch (WfException e) {}
		}
	}
}
