/*
 * Loads one provisioning cache text file eagerly. CreateLoadAndClose records the file's local
 * modification time, opens it through a WfTextFileReader, scans every line for the first non-zero
 * Timestamp and Id values between tag pairs, and always closes the file again in a finally block.
 * After creation the object only answers getters from fields filled during that single pass; mFile
 * is non-null only while loading is in progress. A missing timestamp does not throw but sets the
 * error flag, which callers read through HasError.
 */
package com.bratenor.cache;

import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfTextFileReader;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

public class WfProvCacheFileReader implements WfCacheFileItf
{

	///////////////////////////////////////////////////////////////////// modules
	private static final String mModule = "ProvFile";


	///////////////////////////////////////////////////////////////////// properties
	private WfTextFileReader mFile;

	//properties
	private long mModificationTimeOnLocalFileSystem;
	private String mFullFileName;
	private long mServerTimestamp;
	private int mFileId;
	private boolean mHasError;

	
	///////////////////////////////////////////////////////////////////// UpCast
	public static WfProvCacheFileReader UpCast(WfCacheFileItf x)
	{
		// Throws ClassCastException when x is any other WfCacheFileItf implementation.
		WfProvCacheFileReader self = (WfProvCacheFileReader) x;
		return self;
	}

	
	///////////////////////////////////////////////////////////////////// Create
	public static WfProvCacheFileReader CreateLoadAndClose(FileMgrItf fileMgr, String fullFileName) throws WfException
	{
		WfProvCacheFileReader self = new WfProvCacheFileReader(fullFileName);
		self.Construct(fileMgr);
		return self;
	}
	

	///////////////////////////////////////////////////////////////////// Open
	public void Open(FileMgrItf fileMgr) throws WfException
	{
		// Calling Open again while a handle is held keeps the existing handle instead of reopening
		// the file.
		if (mFile != null) return; //not a failure!
		mFile = WfTextFileReader.Create(fileMgr);
		try
		{
			mFile.Open(mFullFileName);
		}
		catch(IOException e)
		{
			// Cleared so the object is left closed and a later Open can retry; the wrapped message
			// carries no file name, unlike the one built by Throw.
			mFile = null;
			throw new WfException(e.toString());
		}
	}


	///////////////////////////////////////////////////////////////////// Close
	public void Close()
	{
		if (mFile != null)
		{
			// Close failures are swallowed and mFile is cleared regardless, so Close can be called
			// repeatedly, including from the finally block in LoadFile.
			try
			{
				mFile.Close();
			}
			catch(IOException e)
			{
			}
			mFile = null;
		}
	}

	
	///////////////////////////////////////////////////////////////////// GetFullPath
	public String GetFullPath()
	{
		return mFullFileName;
	}


	///////////////////////////////////////////////////////////////////// GetModificationTimeOnLocalFileSystem
	public long GetModificationTimeOnLocalFileSystem()
	{
		return mModificationTimeOnLocalFileSystem;
	}


	///////////////////////////////////////////////////////////////////// GetFileId
	public int GetFileId()
	{
		return mFileId;
	}


	///////////////////////////////////////////////////////////////////// GetRelativeName
	public String GetRelativeName()
	{
		String relativeName = WeFiComCacheUtils.GetRelativeName(mFullFileName);
		return relativeName;
	}

	
	///////////////////////////////////////////////////////////////////// GetServerTimeStamp
	public long GetServerTimeStamp()
	{
		return mServerTimestamp;
	}
	
	
	///////////////////////////////////////////////////////////////////// HasError
	public boolean HasError()
	{
		return mHasError;
	}


	///////////////////////////////////////////////////////////////////// SetError
	public void SetError(boolean x)
	{
		mHasError = x;
	}

	
	//////////////////////////////////////////////////////////////// 

	
	///////////////////////////////////////////////////////////////////// WfProvCacheFileReader - Constructor
	private WfProvCacheFileReader(String fullFileName)
	{
		mFullFileName = fullFileName;
	}


	///////////////////////////////////////////////////////////////////// Construct
	private void Construct(FileMgrItf fileMgr) throws WfException
	{
		LoadFile(fileMgr);
	}	//Construct	

	
	///////////////////////////////////////////////////////////////////// LoadFile
	private void LoadFile(FileMgrItf fileMgr) throws WfException
	{
		try
		{
			// IOExceptions from this call or from reading lines are rethrown as WfException
			// prefixed with the path; a WfException from Open passes through unchanged.
			mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC(mFullFileName);
			Open(fileMgr);
			Load();
		}
		catch(IOException e)
		{
			Throw(e.toString());
		}
		finally
		{
			// Runs on success, on WfException from Open and on unchecked parse errors such as
			// NumberFormatException from a malformed tag value, so the file handle never outlives
			// loading.
			Close();
		}
	}
	
	
	///////////////////////////////////////////////////////////////////// Load
	private void Load() throws IOException
	{
		for (;;)
		{
			String line = mFile.ReadLine();
			if (line == null) break;
			ParseLine(line);
		}
		// Only the timestamp is checked here; a file without an Id leaves mFileId at 0 and raises
		// no error.
		VerifyRequiredInfoLoaded();
	}	// Load


	///////////////////////////////////////////////////////////////////// ParseLine
	private void ParseLine(String line)
	{
		// A line that yields a timestamp is not searched for an Id, so both values are read only
		// when their tags sit on separate lines.
		if ( LookForTimestamp(line) ) return;
		if ( LookForId(line) ) return;
	}	// ParseLine

	
	///////////////////////////////////////////////////////////////////// LookForTimestamp
	private boolean LookForTimestamp(String line)
	{
		boolean found = false;
		do
		{
			// Zero means not yet found, so the first non-zero timestamp wins and later ones are
			// ignored; a tag holding 0 leaves the field open for a later line.
			if (mServerTimestamp != 0) break;
			String timestamp = FindBetween(line, "<Timestamp>", "</Timestamp>");
			if (timestamp == null) break;
			// No trimming is done, so the text between the tags must be a bare number or parseLong
			// throws NumberFormatException out of Load.
			mServerTimestamp = Long.parseLong(timestamp);
			found = true;
		}
		while(false);
		
		return found;
	}	// LookForTimestamp


	///////////////////////////////////////////////////////////////////// LookForId
	private boolean LookForId(String line)
	{
		boolean found = false;
		do
		{
			// Same first-non-zero rule as the timestamp; the value must be a bare int or parseInt
			// throws NumberFormatException.
			if (mFileId != 0) break;
			String idStr = FindBetween(line, "<Id>", "</Id>");
			if (idStr == null) break;
			mFileId = Integer.parseInt(idStr);
			found = true;			
		}
		while(false);
		
		return found;
	}	// LookForId
	
	
	///////////////////////////////////////////////////////////////////// FindBetween
	private String FindBetween(String line, String before, String after)
	{
		String value = null;
		int beforeIdx = line.indexOf(before);
		do
		{
			if (beforeIdx < 0) break;
			int valueIdx = beforeIdx+before.length();
			// The closing tag is searched only after the opening tag, e.g. for "<Id>42</Id>"
			// beforeIdx is 0, valueIdx 4, afterIdx 6, giving "42"; null is returned when either
			// tag is missing.
			int afterIdx = line.indexOf(after, valueIdx);
			if (afterIdx < 0) break;
			value = line.substring(valueIdx, afterIdx);
		}
		while(false);
		
		return value;
	}	// FindBetween
	
	
	///////////////////////////////////////////////////////////////////// VerifyRequiredInfoLoaded
	private void VerifyRequiredInfoLoaded()
	{
		if (mServerTimestamp != 0) return;
		// Logging happens only at level 2 or above, but the error flag is set regardless of the
		// log level.
		if (WfLog.mLevel >= 2) WfLog.Warn(mModule, new StringBuilder(mFullFileName).append(": Did not find server timestamp"));
		SetError(true);
		//a timestamp of 0 will be considered invalid.
	}


	///////////////////////////////////////////////////////////////////// Throw
	private void Throw(String msg) throws WfException
	{
		// The path prefix makes the exception name the file that failed to load.
		StringBuilder s = new StringBuilder(mFullFileName);
		s.append(": ").append(msg);
		throw new WfException(s.toString());
	}

}		// Class WfProvCacheFileReader
