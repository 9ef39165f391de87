/*
 * Wraps one cache file on disk for random-access bit lookups. Create records the converted path,
 * the modification time and the size by opening the file briefly and closing it again, so a new
 * instance starts closed. Open must be called before ReadInt32, ReadInt64 or AllBitsSwitchedOn,
 * and Close releases the handle. Bits are numbered from the start of the file, with the most
 * significant bit first within each byte.
 */
package com.bratenor.cache;

import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TOpenMode;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.file.WfRandomAccessFile;
import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

/**
 *  I give read access to the bits stored in a cache file.
 */
class WeFiBitsFile  implements 	WfUnknownItf
{	
 	/**
 	 * Null while closed; IsOpen reports exactly this, and Open does nothing while it is set.
 	 */
 	private WfRandomAccessFile mFile;
	private long mModificationTimeOnLocalFileSystem;
	private String mFullPath;
	/**
	 * Size captured at construction; GetFileSize returns this value and does not read the file
	 * again.
	 */
	private int mFileSize = 0;
	

	public static WeFiBitsFile Create( String fullPath, FileMgrItf fileMgr ) throws IOException
	{
		// create the file 
		WeFiBitsFile self = new WeFiBitsFile();
		self.Construct( fileMgr, fullPath );		
		return self;	
	}
	
	public void Open( FileMgrItf fileMgr, TOpenMode openMode ) throws IOException
	{
		if( mFile != null )
			return;
		
		mFile = WfRandomAccessFile.Create( fileMgr );
		
		// open the file 
		try
		{
			mFile.Open( mFullPath , openMode );
		} 
		catch ( IOException e )
		{
			// Close on failure resets mFile to null, so the object stays closed and a later Open
			// can retry.
			Close();
			throw e;
		}
	}
	
	public void Close()
	{
		Close( mFile );
		mFile = null;
	}
	
	public boolean IsOpen()
	{
		return mFile != null;
	}

	public int ReadInt32() throws IOException
	{
		int value = mFile.ReadInt32();
		return value;
	}

	public long ReadInt64() throws IOException
	{
		long value = mFile.ReadInt64();
		return value;
	}
	
	public boolean CheckCRC()
	{
		return true;
	}
		
    /**
     * Adds offsetInBits to each index, e.g. to step past a header, and returns false at the first
     * clear bit; only the first numItems entries of indices are read, and a numItems of 0 returns
     * true.
     */
    public boolean AllBitsSwitchedOn( long[] indices, int numItems, long offsetInBits ) throws IOException
	{		
		for( int i = 0; i < numItems; ++i )
		{
			long bitIndex = indices[i] + offsetInBits;
			
			boolean bit = GetBitAt( bitIndex );
			if( !bit )
				return false;
		}
		
		return true;
	}
	
    public long GetModificationTimeOnLocalFileSystem()
	{
		return mModificationTimeOnLocalFileSystem;
	}
	
	public String GetFullPath()
	{
		return mFullPath;
	}	

	public int GetFileSize() throws IOException
	{
		return mFileSize;
	}


	//////////////////
	// Constructor
    
    private WeFiBitsFile() 
	{		
	}
	
	private void Construct( FileMgrItf fileMgr, String fullPath ) throws IOException
	{
		WfRandomAccessFile file = null; 
		
		try
		{
			// convert full path to local slashes
			mFullPath = WeFiFileUtils.ConvertSlash( fullPath );
		
			// remember the modification time of the file
			mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC( mFullPath );
		
        	file = WfRandomAccessFile.Create( fileMgr );
        	file.Open( mFullPath, TOpenMode.READ ); // may throw if not exist	
			mFileSize = file.GetSize();
		}
		finally
		{
			// Runs on success and failure alike, so the short-lived handle used to read the size
			// never stays open.
			Close( file );
		}
	}		
	
    /**
     * Seeks and reads one byte for each bit; bit 0 of a byte is its most significant bit. E.g.
     * index 13 reads byte 1 at bit position 5, with mask 1 << 2 = 0x04.
     */
    private boolean GetBitAt( long index ) throws IOException
   	{	    
        // seek the desired byte position in file
        int byteIndex = (int)( index / 8 );
        mFile.Seek( byteIndex );
        
        byte value = mFile.ReadInt8();
        int bitIndex = (int)( index % 8 );
        int bitInByte = 1 << ( 7 - bitIndex );
        return ( ( value & bitInByte ) != 0);
   	}

	private static void Close( WfRandomAccessFile file )
	{
		if( file != null )
		{
			try
			{
				// Close errors are swallowed, so cleanup paths never throw.
				file.Close();
			}
			catch ( IOException e )
			{
			}
		}
   	}
}
