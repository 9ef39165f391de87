/*
 * Answers whether a BSSID may be listed in a Bloom filter stored in a cache file. CreateAndOpen
 * builds a WeFiBitsFile, opens it and runs Load. Load reads the header, derives the body offset,
 * checks the file size and sizes the index buffer; any failure sets the error flag and closes the
 * file. DoesExist hashes the BSSID with MD5, cuts k bit fields out of the digest at positions the
 * header lists, and returns true only if all of those body bits are set. So true means possibly
 * present, and false means absent or a failed lookup.
 */
package com.bratenor.cache;

import com.bratenor.enc.md5.WfMD5;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TOpenMode;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

/**
 * 
 * I am a Bloom filter cache file, telling whether a BSSID may be listed in it.
 *
 */
class WeFiBloomFilter implements WfCacheFileItf
{  // bloom file related members
	private static final String mModule = "CommCache";
 	private WeFiBloomFilterHeader mHeader;
	/**
	 * Scratch buffer of length k that GetHash fills on every DoesExist call; it stays null if Load
	 * fails before CreateBuffers, and the error flag keeps DoesExist from using it then.
	 */
	private long[] mBitIndices;
	private WeFiBitsFile mBitsFile;
	/**
	 * Header length in bits, added to each hash index so that lookups start at the filter body.
	 */
	private long mBodyOffsetInBits;
	private boolean mErrorFlag;

 
	// constructor
	public static WeFiBloomFilter UpCast( WfCacheFileItf itf )
	{
		// Plain cast; a WfCacheFileItf that is not a WeFiBloomFilter throws ClassCastException.
		WeFiBloomFilter file = (WeFiBloomFilter)itf;
		return file;
	}	
	
    public static WeFiBloomFilter CreateAndOpen( FileMgrItf fileMgr, String fullName ) throws WfException
	{
		WeFiBloomFilter self = new WeFiBloomFilter();
		self.Construct( fileMgr, fullName );		
		return self;	
	}
	
	// open/close
	public void Open( FileMgrItf fileMgr ) throws WfException
	{
		// A file that failed Load is refused from then on; the error flag is only cleared through
		// SetError.
		if( HasError() )
			throw new WfException( new StringBuilder( "Cannot open " ).append( GetRelativeName() ).append( " because it has an error" ).toString() );
		
		if( IsOpen() )
			return;
		
		// create the file 
		try
		{
			mBitsFile.Open( fileMgr, TOpenMode.READ );
		} 
		catch ( IOException e )
		{
			if( WfLog.mLevel >= 2 )
				WfLog.Warn( mModule, new StringBuilder( "Could not open statistical cache: " ).append( mBitsFile.GetFullPath() ).append( ": " ).append( e.toString() ) );
			
			mBitsFile = null;
						
			throw new WfException( e.toString() );
		}
	}

	public void Close()
	{
		mBitsFile.Close();	
	}
	
	public long GetModificationTimeOnLocalFileSystem() 
	{
		return mBitsFile.GetModificationTimeOnLocalFileSystem();
	}
	
	public int GetFileId()
	{
		return 0;
	}

	public boolean IsOpen()
	{
		return mBitsFile.IsOpen();
		
	}
	
	public boolean DoesExist( Bssid bssid ) 
	{
    	// Files marked bad answer false without touching the disk.
    	if( mErrorFlag )
    		return false;
    	
    	boolean found;
		try 
		{
    		int numOfFilters_k = mHeader.GetNumOfFilters_k();
    		// Fills mBitIndices with k indices, each in 0 .. 2^h - 1; AllBitsSwitchedOn then
    		// shifts them past the header.
    		GetHash( bssid, mHeader.GetHashBits_h(), numOfFilters_k, mHeader.GetFilterIndices(), mBitIndices );
    		found = mBitsFile.AllBitsSwitchedOn( mBitIndices, numOfFilters_k, mBodyOffsetInBits );
	    } 
		catch( Exception e ) 
		{
			if( WfLog.mLevel >= 2 )
				  WfLog.Warn( mModule, new StringBuilder( "Bit file search failed. Assuming \"not found\". BSSID=" ).append( bssid.toString() ) );				
			if( WfLog.mLevel >= 2 )			
				  WfLog.Warn( mModule, new StringBuilder( "  Happened in file" ).append( mBitsFile.GetFullPath() ) );
			if( WfLog.mLevel >= 2 )
				WfLog.Warn( mModule, new StringBuilder( "  Error = " ).append( e.toString() ) );
			// Any failure, from I/O or from hashing, counts as not found instead of propagating.
			return false;
		}		
		if( found && WfLog.mLevel >= 4 )
			WfLog.Debug( mModule, new StringBuilder( "BSSID " ).append( bssid.toString() ).append( " found in file " ).append( mBitsFile.GetFullPath() ) );
		return found;			
	}

	public void SetError( boolean isError )
	{
		mErrorFlag = isError;
	}
	
	public boolean HasError()
	{
		return mErrorFlag;
	}
	
	public String GetFullPath()
	{
		return mBitsFile.GetFullPath();
	}
	
	public String GetRelativeName()
	{
		return WeFiComCacheUtils.GetRelativeName( mBitsFile.GetFullPath() );
	}
	
	public long GetServerTimeStamp()
    {
		return mHeader.GetServerTimeStamp();
    }
	
	////////////////////////////////
	// Constructor
	
	private WeFiBloomFilter() 
	{		
	}
	
	private void Construct( FileMgrItf fileMgr, String fullName ) throws WfException
	{
																	
		if( WfLog.mLevel >= 4 )
			WfLog.Debug( mModule, new StringBuilder( "Constructing cache file " ).append( fullName ) );

		// create file accesser
		try 
		{
			mBitsFile = WeFiBitsFile.Create( fullName, fileMgr );
		} 
		catch ( IOException e ) 
		{
			throw new WfException( e.toString() );
		}	
		
		// Open comes before Load because the header and size checks read through the open file.
		Open( fileMgr );
		
		// read & validate
		boolean isFileOk = Load();		
		// On failure the file is closed and flagged, so the instance still exists but DoesExist
		// returns false and Open throws.
		if( !isFileOk )
		{
			SetError( true );
			Close();
		}		
	}
		
	private boolean Load()
	{
		// check CRC
		boolean isCrcOk = mBitsFile.CheckCRC();
		if( !isCrcOk )
		{
			if( WfLog.mLevel >= 2 )
				WfLog.Warn( mModule, "Corrupted Bloom file: CRC check failed." );
			return false;
		}
		
		// create accessers for the file
		try
		{
			mHeader = WeFiBloomFilterHeader.Create( mBitsFile );
		}
		catch ( WfException e )
		{
			if( WfLog.mLevel >= 2 )
				WfLog.Warn( mModule, "Corrupted Bloom file: Corrupted header." );
			return false;
		}
				
		// 8L makes the product a long, so a large byte offset cannot overflow int; e.g. a 64-byte
		// header gives 512.
		mBodyOffsetInBits = 8L * mHeader.GetBodyOffsetInBytes();
		  
        // validate length of the file
		boolean isFileSizeValid = ValidateFileSize();
		if( !isFileSizeValid )
		{
			if( WfLog.mLevel >= 2 )
				WfLog.Warn( mModule, "Corrupted Bloom file: File length is invalid." );
			return false;
		}		
        
		CreateBuffers();
        
        return true;
	}
	
	private void CreateBuffers()
	{
        // create hash bit indices buffer
        int numOfFilters_k = mHeader.GetNumOfFilters_k();
        mBitIndices = new long[ numOfFilters_k ];
	}
	
	private boolean ValidateFileSize()
	{
		// Check the file 
    	int bytesUsedByBits;
		try
		{
			bytesUsedByBits = mBitsFile.GetFileSize();						
		} 
		catch ( IOException e )
		{
			if( WfLog.mLevel >= 2 )
				WfLog.Warn( mModule, new StringBuilder( "Failed to get size of file " ).append( GetRelativeName() ) );
			return false;
		}    
		
    	// Body bytes = file size - 8 trailing bytes - header size, and they must equal 2^h / 8;
    	// e.g. h = 20 with a 64-byte header needs a file of 64 + 131072 + 8 = 131144 bytes.
    	bytesUsedByBits -= 8; // skip the trailing 8 bytes
    	
        int headerSize = mHeader.GetBodyOffsetInBytes();
        bytesUsedByBits = bytesUsedByBits - headerSize;
        
		int bitsNum = mHeader.GetHashBits_h();

   		// One bit for each possible hash value: h bits address 2^h positions, which fill 2^h / 8
   		// bytes.
   		int expectedBytesUsedByBits = 1 << bitsNum;
   		expectedBytesUsedByBits = expectedBytesUsedByBits / 8; 

		boolean isValid;
	    if( bytesUsedByBits != expectedBytesUsedByBits )
		{
			if( WfLog.mLevel >= 2 )
				WfLog.Warn( mModule, new StringBuilder( "File size different than expected:" ).append( GetRelativeName() ).append( ". Expected=" ).append( expectedBytesUsedByBits ).append(",actual=").append( bytesUsedByBits ) );
			isValid = false;
		}
		else	
			isValid = true;
	    
	    return isValid;
	}
	    
	/**
	 * Bit 0 is the most significant bit of byte 0, the same bit order WeFiBitsFile uses; e.g.
	 * index 10 tests byte 1 with mask 0x20.
	 */
	private static boolean IsBitOn( byte[] hashCode, int index )
    {        
        int byteIdx = index / 8;
        int location = index % 8;
       
        int bitInByte = 1 << ( 7 - location );
        
        byte byteToCheck = hashCode[ byteIdx ];
       
        return ( ( byteToCheck & bitInByte ) != 0);
    }
    
	/**
	 * Reads numBits consecutive digest bits starting at index, most significant first; e.g. digest
	 * byte 0 = 0xA0 (10100000), index 0 and numBits 3 give binary 101 = 5.
	 */
	private static long GetIndexResult( byte[] hashCode, int index, int numBits )
    {
        long result = 0;

        for (int count = 0; count < numBits; count++ )
        {
            result <<= 1;
            if ( IsBitOn( hashCode, index + count ) )
            {
                result += 1;
            }
        }
        
        return result; 
    }
    
	/**
	 * Each of the numIndices values is cut from the same 16-byte MD5 of the BSSID bytes, at its
	 * own start position, so start + numBits must stay within the 128 digest bits; beyond that the
	 * array read throws and DoesExist reports not found.
	 */
	private static void GetHash( Bssid mac, int numBits, int numIndices, int[] arrayOfIndices, long[] resultArray ) throws WfException
    {
    	byte[] output = new byte[16];
    	WfMD5 md5 = WfMD5.Create();
    	md5.calcMD5( mac.Value(), 0, mac.Length(), output, 0 );
            
        for ( int i = 0; i < numIndices; ++i )
        	resultArray[ i ] = GetIndexResult( output, arrayOfIndices[ i ], numBits );
         
    } 
}
