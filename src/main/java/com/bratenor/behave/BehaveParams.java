/*
 * Persists mCnu, local, GMT and server clock readings in milliseconds, two event timestamps and
 * previous cell traffic in one binary file. Create builds the object with defaults and loads the
 * file at once, and a missing or unreadable file leaves the defaults. Each setter writes through:
 * only when the value changes does it update the field and rewrite the whole file with Save. Load
 * and Save must keep the same field order, since the file has no per-field tags.
 */
package com.bratenor.behave;

import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import java.io.FileNotFoundException;
import java.io.IOException;

public class BehaveParams implements WfUnknownItf 
{
	/**
	 * Written as the first int32; Load reads the rest of the file only when the value matches,
	 * otherwise the constructor defaults stay.
	 */
	private static final int        mExpectedFileVer = 0x5A5A5A5A;
	private static final String     module = "BehaveParams";
	
	private String 					mFileName;	 	// file name
	private long 					mCnu;
	private long 					mLocalMs;		// local machine time in ms
	private long 					mGmtMs;			// gmt time in ms
	private long 					mServerMs;		// server time in ms
	private Traffic					mPrevCellTraffic;	// traffic in last cell session
	private long 					mLastWeFiShutdownMs;
	private long 					mLastLimitExceededMs;
	private long 					mFileVer;
	
	/*
	 * Factory method
	 */
	public static BehaveParams Create(String fileName)
	{
		BehaveParams selfRef = new BehaveParams(fileName);
		selfRef.Load();
		return selfRef;
	}
	
	
	private BehaveParams(String fileName)
	{
		mFileName 				= fileName;

		mCnu 					= -1;
		mLocalMs 				= 0;
		mGmtMs 					= 0;
		mServerMs 				= 0;
		// Must be allocated before Zero runs, because Zero writes into its mRx and mTx.
		mPrevCellTraffic		= new Traffic();
		mLastWeFiShutdownMs 	= 0;
		mLastLimitExceededMs 	= 0;
		mFileVer 				= 0;
		
		Zero();
	}
	
	private void Zero()
	{
		mCnu 					= -1;
		mLocalMs 				= 0;
		mGmtMs 					= 0;
		mServerMs 				= 0;
		mLastWeFiShutdownMs 	= 0;
		mLastLimitExceededMs	= 0;
		mPrevCellTraffic.mRx = 0;
		mPrevCellTraffic.mTx = 0;
	}

	/*
	 * Load behave file
	 * On error resort to default values
	 */
	private void Load()
	{
		FileMgrItf fm = null;
		WfBinFileReader file = null;
		boolean resortToDefault = false;
		try {
			fm 	= FileGlobals.GetFactory().CreateFileMgr();
			fm.Open();
			file = WfBinFileReader.Create(fm);
			file.Open(mFileName);
			
			// The layout is a 4-byte version plus nine int64 values, 76 bytes in all; the second
			// int64 is read and discarded to keep later offsets aligned.
			mFileVer = file.ReadInt32();
			if (mFileVer == mExpectedFileVer)
			{
				mCnu 					= file.ReadInt64();
				/*unused*/file.ReadInt64();
				mLocalMs 				= file.ReadInt64();
				mGmtMs 					= file.ReadInt64();
				mServerMs 				= file.ReadInt64();
				mLastWeFiShutdownMs 	= file.ReadInt64();
				mLastLimitExceededMs 	= file.ReadInt64();
				mPrevCellTraffic.mRx = file.ReadInt64();
				mPrevCellTraffic.mTx = file.ReadInt64();
			}
		} 
		catch(FileNotFoundException e) {
			resortToDefault = true;
			if (WfLog.mLevel >= 4) {
				WfLog.Debug(module, "Behave params file does not exist. Using defaults.");
			}
		} 
		catch(Exception e) {
			resortToDefault = true;
			if (WfLog.mLevel >= 1) {
				WfLog.Err(module, "Failed to load behave params. Resorting to defaults. Reason: " + e.toString());
			}
		} finally {
			CloseReadFile(file, fm);
		}
		// A failure partway through can leave some fields already read; Zero resets them all so no
		// half-loaded state remains.
		if (resortToDefault)
			Zero();
	}
	
	/*
	 * Save behave file
	 */
	private int Save()
	{
		// Returns 0 on success and -1045 when any step throws; the file is closed in finally
		// either way.
		int res = 0;
		FileMgrItf fm = null;
		WfBinFileWriter file = null;
		try {
			fm 	= FileGlobals.GetFactory().CreateFileMgr();
			fm.Open();
			file = WfBinFileWriter.Create(fm);
			file.Open(mFileName);
			
			file.WriteInt32(mExpectedFileVer);
			file.WriteInt64(mCnu);			
			file.WriteInt64(0);
			file.WriteInt64(mLocalMs);
			file.WriteInt64(mGmtMs);			
			file.WriteInt64(mServerMs);
			file.WriteInt64(mLastWeFiShutdownMs);
			file.WriteInt64(mLastLimitExceededMs);
			file.WriteInt64(mPrevCellTraffic.mRx);
			file.WriteInt64(mPrevCellTraffic.mTx);
		} catch(Exception e) {
			res = -1045;
			if (WfLog.mLevel >= 1) {
				String text = "Failed to save behave params: ";
				text += e.toString();
				WfLog.Err(module, text);
			}
		} finally {
			CloseWriteFile(file, fm);
		}
		return res;
	}
	
	public long getCnu() 
	{
		return mCnu;
	}
	public void setCnu(long cnu) 
	{
		// Comparing first avoids rewriting the file when the value is unchanged.
		if (mCnu != cnu) {
			mCnu = cnu;
			Save();
		}
	}
	
	public long getLocalMs() 
	{
		return mLocalMs;
	}
	public void setLocalMs(long localMs) 
	{
		if (mLocalMs != localMs)
		{
			mLocalMs = localMs;
			Save();
		}
	}
	
	public long getGmtMs() 
	{
		return mGmtMs;
	}
	public void setGmtMs(long gmtMs) 
	{
		if (mGmtMs != gmtMs)
		{
			mGmtMs = gmtMs;
			Save();
		}
	}
	
	public long getServerMs() 
	{
		return mServerMs;
	}
	public void setServerMs(long serverMs) 
	{
		if (mServerMs != serverMs)
		{
			mServerMs = serverMs;
			Save();
		}
	}
	
		/*
		 * Various time differences
		 */
	// local time minus gmt time
	public long LocalMinusGmt()
	{
		// Each difference is a plain subtraction of stored readings, e.g. local 5000 and GMT 3000
		// give 2000; LocalMinusServer equals LocalMinusGmt plus GmtMinusServer.
		return mLocalMs - mGmtMs;
	}
	// gmt time minus server time
	public long GmtMinusServer()
	{
		return mGmtMs - mServerMs;
	}
	// local time minus server time
	public long LocalMinusServer()
	{
		return mLocalMs - mServerMs;
	}
	
	/*
	 * Previous cell traffic
	 */
	public final Traffic getPrevCellTraffic() {
		// Returns a new Traffic built from the stored one, so callers cannot alter the saved
		// counters through it.
		return new Traffic(mPrevCellTraffic);
	}
	public void setPrevCellTraffic(Traffic prevCellTraffic) {
		if (!mPrevCellTraffic.equals(prevCellTraffic))
		{
			// Updates the held instance in place; the caller's object is not stored as the field.
			mPrevCellTraffic.Copy(prevCellTraffic);
			Save();
		}
	}
	public void ZeroPrevCellTraffic()
	{
		// Goes through the setter, so the file is rewritten only if the traffic was not already
		// zero.
		setPrevCellTraffic(new Traffic(0, 0));
	}
	public void addToPrevCellTraffic(Traffic toAdd)
	{
		if (!toAdd.IsZero()) {
			mPrevCellTraffic.Add(toAdd);
			Save();
		}
	}
	
	
	public long getLastWeFiShutdownMs() {
		return mLastWeFiShutdownMs;
	}
	
	public void setLastWeFiShutdownMs(long lastWeFiShutdownMs) {
		if (mLastWeFiShutdownMs != lastWeFiShutdownMs)
		{
			mLastWeFiShutdownMs = lastWeFiShutdownMs;
			Save();
		}
	}
	
	public long getLastLimitExceededMs() {
		return mLastLimitExceededMs;
	}
	
	public void setLastLimitExceededMs(long lastLimitExceededMs) {
		if (mLastLimitExceededMs != lastLimitExceededMs)
		{
			mLastLimitExceededMs = lastLimitExceededMs;
			Save();
		}
	}

	/*
	 * Close files
	 */
	private static void CloseReadFile(WfBinFileReader file, FileMgrItf fm)
	{
		if (file != null)
		{
			// Close errors are swallowed so cleanup in finally cannot replace the method's
			// outcome.
			try {
				file.Close();
			} catch (IOException e) { }
		}
		if (fm != null)
		{
			// The manager is closed, then handed back to the factory; the null checks cover
			// failures before either object was created.
			fm.Close();
			try {
				FileGlobals.GetFactory().ReleaseFileMgr(fm);
			} catch (WfException e) { }
		}
	}
	private static void CloseWriteFile(WfBinFileWriter file, FileMgrItf fm)
	{
		if (file != null)
		{
			try {
				file.Close();
			} catch (IOException e) { }
		}
		if (fm != null)
		{
			fm.Close();
			try {
				FileGlobals.GetFactory().ReleaseFileMgr(fm);
			} catch (WfException e) { }
		}
	}
}
