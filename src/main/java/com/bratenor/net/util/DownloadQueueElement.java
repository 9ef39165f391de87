/*
 * Holds one download job: the URL to fetch, the local path to save it to, and a count of failed
 * attempts that callers can raise, read and reset.
 */
package com.bratenor.net.util;

import com.bratenor.lang.WfUnknownItf;

public class DownloadQueueElement implements WfUnknownItf {
	
	private String mFullPathName;	// file name and path to download element to	
	private String mUrl;			// element URL to download from server
	private int mFailCount = 0;
	
	public DownloadQueueElement( String fullPathName, String url ) {
		mFullPathName = fullPathName;
		mUrl = url;
	}
	
	public String getFullPathName() {
		return mFullPathName;
	}
	
	public void setFullPathName( String fullPathName ) {
		mFullPathName = fullPathName;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public void setUrl( String url ) {
		mUrl = url;
	}
	
	public int getFailCount() {
		return mFailCount;
	}
	
	/**
	 * Pre-increments, so the returned count already includes this failure; the first call returns
	 * 1.
	 */
	public int increaseFailCount() {
		return ++mFailCount;
	}
	
	public void resetFailCount() {
		mFailCount = 0;
	}
}
