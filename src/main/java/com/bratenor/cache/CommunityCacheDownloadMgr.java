/*
 * Turns a community cache server response into HTTP downloads of its partition files and reports
 * progress to one observer. DownloadFiles checks each partition and enqueues a download of the URL
 * plus the partition name into a temporary path under the root directory. Before any download is
 * queued, it tells the observer that downloads are starting. The download manager reports back
 * through the WfHttpDownloadMgrObserverItf callbacks, and this class passes those reports on. A
 * busy flag is set by DownloadFiles and cleared when all downloads complete, so a second response
 * that arrives while a batch is running is rejected.
 */
package com.bratenor.cache;

import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.util.DownloadQueueElement;
import com.bratenor.net.util.WfHttpDownloadMgr;
import com.bratenor.net.util.WfHttpDownloadMgrObserverItf;

import java.util.ArrayList;

import wefi.cl.CommCacheRes;
import wefi.cl.ResPartition;
import wefi.cl.WeFiHesConv;

public class CommunityCacheDownloadMgr implements WfHttpDownloadMgrObserverItf 
{
	// common members
	private static final String mModule = "CommCache";
	/**
	 * Created in Construct, which Create calls right after the constructor, so it is never null
	 * once Create returns; the manager calls back into this object.
	 */
	private WfHttpDownloadMgr mDownloadMgr;	
	private CommunityCacheDownloadMgrObserverItf mObserver; //lock is required, when changing	
	/**
	 * Guarded by this object's monitor; true from a successful claim in DownloadFiles until
	 * TellObserverAllDownloadsCompleted clears it.
	 */
	private boolean mHandlingServerResponse = false;	
	/**
	 * Prepended to each partition name with no separator added, so it must end with a path
	 * separator; e.g. "/data/cc/" + "p1" gives "/data/cc/p1".
	 */
	private String mRootDir;	// full path to the directory of the community cache files
									

	/**
	 * Two-step creation: the constructor stores the arguments, then Construct creates the download
	 * manager and passes this object as its observer.
	 */
	public static CommunityCacheDownloadMgr Create( String pidsRootDir, CommunityCacheDownloadMgrObserverItf observer )
	{
		CommunityCacheDownloadMgr self = new CommunityCacheDownloadMgr( pidsRootDir, observer );
		self.Construct();		
		return self;	
	}
	
	private CommunityCacheDownloadMgr( String pidsRootDir, CommunityCacheDownloadMgrObserverItf observer )
	{
		mRootDir = pidsRootDir;
		mObserver = observer;
	}
	
	private void Construct()
	{
		mDownloadMgr = WfHttpDownloadMgr.Create(this);
		
	}

	
////////////////////////////////
// WfHttpDownloadMgrObserverItf
        
	@Override
	public void WfHttpDownloadMgr_OnDowloadComplete( String url, String fullPathName, TWfHttpResult result )
	{
		// A failed download is only logged here; it is still forwarded to the observer with its
		// result code, and the observer decides what to do.
		if( result != TWfHttpResult.WF_HTTP_OK )
		{
			if( WfLog.mLevel >= 2 )
				WfLog.Warn(mModule, new StringBuilder( "Failed to download " ).append( UrlRelativeName(url) ).append(": ").append( result ) );
		}
		
		if( WfLog.mLevel >= 3 )
			WfLog.Info( mModule, new StringBuilder( "Download completed: " ).append( url ) );		
		
		TellObserverDownloadComplete( url, fullPathName, result );
	}
	
	@Override
	public void WfHttpDownloadMgr_OnAllDownloadsComplete()
	{		
		// Called by the download manager when its batch ends; for a batch with at least one queued
		// download, this is what clears the busy flag.
		TellObserverAllDownloadsCompleted();
	}

	
///////////////////////
// DownloadFiles
	public void DownloadFiles( CommCacheRes res )
	{
		if( res == null )
		{
			if( WfLog.mLevel >= 2 )
				WfLog.Warn( mModule, "Got null Community Cache response" );
			return;
		}
		
		// A null list means the response carries no partitions; nothing is claimed and the
		// observer is not notified in that case.
		ArrayList<ResPartition> elements =  WeFiHesConv.ToList( res.getPartitionElemRes() );
		if( elements == null )
		{
			if( WfLog.mLevel >= 4 )
				WfLog.Debug( mModule, "Community Cache response contains no partition update" );
			
			return;
		}

		// got a response from server !!
		// check if still handling previous elements
		synchronized( this )
		{
			// The check and the set happen under one lock, so two concurrent responses cannot both
			// pass; the later one is dropped, not queued.
			if( mHandlingServerResponse )
			{
				if( WfLog.mLevel >= 2 )
					WfLog.Warn( mModule, "Cannot handle response, because already handling a previous list" );
				return;
			}
			mHandlingServerResponse = true;			
		}

		// handle the assignment from server		
		int size;
		size = elements.size();
				
		if( WfLog.mLevel >= 4 )
			WfLog.Debug( mModule, new StringBuilder( "Server list specifies " ).append( size ).append( " files" ) ); 				
			
		// notify observer we begin downloads
		TellObserverDownloadStarts();
				
		// create and enqueue download requests
		int currDownloadsCount = 0;
		// An invalid item is skipped with a warning and the loop goes on, so one bad partition
		// does not stop the others.
		for( int i = 0; i < size; ++i )
		{
			ResPartition item =	elements.get(i);
			
			// process the item
			boolean didQueueDownload = HandleResPartition( item );
            if( didQueueDownload )
            	currDownloadsCount++;
            else
            {
            	if( WfLog.mLevel >= 2 )
    		  		WfLog.Warn( mModule, new StringBuilder( "Bad partition item at " ).append( i ) ); 				            	
            }

		    if( WfLog.mLevel >= 4 ) { WfLog.Debug( mModule, new StringBuilder( "Downloading " ).append( currDownloadsCount ).append( " files" ) ); };							
			
		} // for all chunk items
			

		// Nothing was queued, so completion is reported directly, which also clears the busy flag;
		// e.g. three partitions that all lack a URL give a count of 0 and end here.
		if( currDownloadsCount == 0 )
			TellObserverAllDownloadsCompleted();
		
		return;
	}	

	private static String UrlRelativeName( String url )
	{
		String slash = "/";
		
		if( url == null )
			return "null";
		
		int pos = url.lastIndexOf( slash.charAt( 0 ) );
		
		return url.substring( pos + 1, url.length() );
	}
	
	/**
	 * Returns false and queues nothing when the item is null or its name or URL is null or empty;
	 * otherwise returns whether the enqueue succeeded.
	 */
	private boolean HandleResPartition( ResPartition item )
	{
		// verify fields
		if( item == null )
			return false;
		
		String name = item.getPidName();
		if( name == null || name.length() == 0 )
			return false;
		
	    // build & enqueue the download command
	    String url = item.getUrl();
		if( url == null || url.length() == 0 )
			return false;
		
		// all fields are set, add to download list
		return EnqueueFileDownload( name, url );
	}
	        	
    private void TellObserverDownloadStarts()
	{		
		CommunityCacheDownloadMgrObserverItf observer;

		// The observer is read under the lock but called outside it, so the callback never runs
		// while this object's monitor is held.
		synchronized( this )
		{						
			observer = mObserver;
		}
		
		if( observer != null )
		{
			observer.CommCacheDownload_OnDownloadStart(); 
				
		}
	}		
	
	private void TellObserverDownloadComplete( String url, String fullPathName, TWfHttpResult result )
	{		
		CommunityCacheDownloadMgrObserverItf observer;

		synchronized( this )
		{						
			observer = mObserver;
		}
		
		if( observer != null )
		{
			observer.CommCacheDownload_OnDowloadComplete( url, fullPathName, result );
				
		}
	}	
	
	private void TellObserverAllDownloadsCompleted()
	{		
		CommunityCacheDownloadMgrObserverItf observer;

		synchronized( this )
		{
			// The flag is cleared before the observer is told, so a DownloadFiles call made from
			// inside the callback can start a new batch.
			mHandlingServerResponse = false;
			observer = mObserver;
		}
		
		if( observer != null )
			observer.CommCacheDownload_OnAllDownloadsComplete(); 
	}	

    private boolean EnqueueFileDownload( String name, String url )
    {
    	// The target path is the root directory plus the partition name; the file is downloaded to
    	// a temporary name that PickTemporaryName derives from it.
    	String fullPathName = new StringBuilder( String.valueOf( mRootDir ) ).append( name ).toString();
    	String tmpFullPath = WeFiComCacheUtils.PickTemporaryName( fullPathName );
    	
    	// build & enqueue the download request
		StringBuilder sb = new StringBuilder( url );
		sb.append( name );
		
		DownloadQueueElement elem = new DownloadQueueElement( tmpFullPath, sb.toString() );    			                
		boolean isOk = true;

		    try
		    {    
		    	if( WfLog.mLevel >= 3 )
		    		WfLog.Info( mModule, new StringBuilder( "Enqueuing download of community cache file " ).append( name ) );		    		
		    	
				mDownloadMgr.Enqueue( elem );

			} 
		    catch( Exception e )
			{
				if( WfLog.mLevel >= 1 )
					WfLog.Err( mModule, new StringBuilder( "Failed to enqueue item. " ).append( e.getMessage() ) );

				// Any exception from Enqueue becomes false, so DownloadFiles counts the item as
				// bad and goes on with the rest.
				isOk = false;
			}

	    return isOk;
    }		

}
