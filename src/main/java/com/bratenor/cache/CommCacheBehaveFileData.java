/*
 * Plain value holder built only through the static Create factory, which sets all three fields at
 * once; nothing changes them afterwards. The relative name has no getter, so only this class can
 * read it.
 */
package com.bratenor.cache;

import com.bratenor.behave.BehaviorCacheFileDataItf;

/**
 * The data of one community cache file handed to the behavior manager.
 */
public class CommCacheBehaveFileData implements BehaviorCacheFileDataItf
{
	/** Name of the file under the cache directory; kept with the data, not read by the behavior manager */
	private String mRelativeName;
	private int mFileId;
	private long mServerTimestamp;

	/**
	 * Nothing checks the arguments, so a null name or a zero id is stored as given.
	 */
	public static CommCacheBehaveFileData Create(String relativeName, int fileId, long serverTimestamp)
	{
		CommCacheBehaveFileData self = new CommCacheBehaveFileData();
		self.mRelativeName = relativeName;
		self.mFileId = fileId;
		self.mServerTimestamp = serverTimestamp;
		return self;
	}

	@Override
	public int GetFileId()
	{
		return mFileId;
	}

	@Override
	public long GetServerTimestamp()
	{
		return mServerTimestamp;
	}
}
