package com.bratenor.cache;

import com.bratenor.lang.WfUnknownItf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This is a utility class to create Quality Cache file.<br>
 * <br>
 * This class can create only one Quality Cache file, and after file has been created,
 * it cannot be used again.<br>
 * And adding records to it is not thread safe.<br>
 * <br>
 *
 *  Quality Cache File description:<br>
 *  - Header (always encrypted): <br>
 *      - Encrypted Header Size (up to 2 billion bytes) (no Encryption needed)<br>
 *      - Time stamp (when created (since 01/01/1970, in milliseconds)) (long: 8 bytes)<br>
 *      - Process Id (int: 4 bytes)<br>
 *      - Record Size (int: 4 bytes)<br>
 *      - Index Item Size (Should always be six) (int: 4 bytes)<br>
 *      - Number of Blocks (int: 4 bytes)<br>
 *      - Encrypted Block Size (int: 4 bytes)<br>
 *      - Remainder Block Size (Last block can be smaller) (int: 4 bytes)<br>
 *      - Block Header Size (int: 4 bytes)<br>
 *      - Index: (Each items points to the beginning of the block):<br>
 *          - Item 0: BSSID of first record of block 0<br>
 *          - Item 1: BSSID of first record of block 1<br>
 *          - ...
 *      - Original MaxQ (not normalized) (int: 4 bytes)
 *      - The maximum normalized Wi-Fi score (int: 4 bytes)
 *      - The maximum normalized Cell score (int: 4 bytes)
 *      - The default normalized Wi-Fi score (int: 4 bytes)
 *      - The default normalized Cell score   (int: 4 bytes)
 *      - Wi-Fi RSSI score (normalized) (byte: 1 byte)
 *      - Cell RSSI score (normalized) (byte: 1 byte)
 *      - Roaming score (normalized) (byte: 1 byte)
 *      - Number of time slices    (byte: 1 byte)
 *      - Time slices:
 *          - Time slice 0: begin hour (byte: 1 byte), begin minute (byte 1 byte)    <--- Time slices are serialized sequentially
 *          - ....
 *  - Body (encrypted block by block)
 *      - Serialized records, sorted by BSSID<br>
 *      - ...
 *  - CRC32 of all the written data (long: 8 bytes)
 */
public class WfQualityCacheFileCreator implements WfUnknownItf
{
	/**
	 * AES block size; EncryptedSize and every size check derive from it.
	 */
	private static int ENCRYPTION_UNIT = 16;	// Encryption unit is 16 bytes
	
	private static int INDEX_ITEM_SIZE = 6;	    // Index contains first six bytes
	private static int ENCRYPTED_BLOCK_SIZE = 4 * 1024;
	private static int BLOCK_HEADER_SIZE = 0;			 // Right now block contains only records, free space for future 
					
	/**
	 * With PKCS5 padding, any plaintext of 4080 to 4095 bytes encrypts to exactly 4096 bytes. The
	 * records of a full block must therefore fill at least 4080 bytes, or WriteBlock throws on the
	 * size check.
	 */
	private static int PLACE_FOR_RECORDS =  ENCRYPTED_BLOCK_SIZE - BLOCK_HEADER_SIZE - 1;		    // The last byte of block is encryption padding count
	/**
	 * Set once from the record serialization size on the first GetInstance call. All block and
	 * index arithmetic reads it, so no size computed here is valid before that call.
	 */
	private static int RECORD_SIZE = 0; 		// This value will be initialized in GetInstance
	private static int NUM_RECORDS_PER_BLOCK = 0; 	// Same
	
	/* ------------------------------ These instances are created in Construct --------------------------------*/
	
	private Cipher mCipher;											// Cipher used to encrypt blocks and header
	private SecretKeySpec mKey;										// Secret key
	private CRC32 mCrc;												// Used to calculate the crc, to be appended to the end of the file
	private ArrayList<WfQualityCacheRecord> mRecords;				// Contains all records
	private WfQualityCacheRecordComparator mComparator;				// The comparator that sorts the records by their BSSIDs
	
	/* ----------------------------- Values that are filled when object constructed ----------------------------------*/
	
	private long mTimestamp;										// Current time (milliseconds since Unix epoch)
	
	private int mPid;												// Process ID of the process that creates the file
	private int mOrigMaxQ;													// The original MaxQ (not normalized)
	
	private float mNormalFactor;											// The normalization factor	
	private int mMaxQw;													// Maximum normalized Wi-Fi score
	private int mMaxQc;													// Maximum normalized Cell score
	private int mDefaultHw;												// The default Wi-Fi score for unknown networks
	private int mDefaultHc;												// The default Cell score for unknown cells
	private int mWiFiRssiScore;											// The part of the normalized Wi-Fi score, that actual network quality contributes
	private int mCellRssiScore;											// The part of the normalized Cell score, that actual cell quality contributes
	private int mRoamingScore;											// The part of the normalized Cell score, that roaming decreases
	private ArrayList<WfTimeSlice> mTimeSlices;					// Contains the time slices in sequential order
	
	/* --------------------- These values are filled in the sort and Calculate phases -------------------------------*/

	private int mNumberOfBlocks;
	private int mRemainderBlockSize;
	private int mEncryptedHeaderSize;								// Size of the encrypted header
	
	/* ------------- This is the output OutputStream to write to -------------------- */
	
	private OutputStream mOutputStream;								// Used to write to the file	

	
	/* ------------- FACTORY --------------------------------- */
	
	/**
	 * Gets the Quality Cache File creator
	 * @param pid The process ID of the process that is creating the file
	 * @param maxQw The maximum (ideal) Wi-Fi scores, not normalized
	 * @param maxQc The maximum (ideal) Cell scores, not normalized
	 * @param defaultHw The default (for unknown network) Wi-Fi score, not normalized. 
	 * @param defaultHc The default (for unknown cell) Cell score
	 * @param wifiRssiScore The maximum score of actual Wi-Fi network quality, not normalized, according to the RSSI
	 * @param cellRssiScore The maximum score of actual Cell quality, not normalized, according to the RSSI
	 * @param roamingScore The maximum score that roaming decreases, not normalized
	 * @param timeSlices The information for the time slices
	 * @return A new Quality Cache File creator
	 * @throws NoSuchPaddingException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static WfQualityCacheFileCreator GetInstance( int pid, 
			                                             int maxQw, int maxQc, int defaultHw, int defaultHc, 
			                                             int wifiRssiScore, int cellRssiScore, int roamingScore, 
			                                             ArrayList<WfTimeSlice> timeSlices ) throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		if (RECORD_SIZE == 0) {
			RECORD_SIZE = WfQualityCacheRecord.GetSerializationSize();
			NUM_RECORDS_PER_BLOCK = PLACE_FOR_RECORDS / RECORD_SIZE;
		}
		
        // The list is copied before construction, so later edits to the caller's list cannot
        // change what is written.
        ArrayList<WfTimeSlice> timeSlicesCopy = VerifyAndCopyTimeSlices( timeSlices );    // Verifies, and copies time slices
        WfQualityCacheFileCreator self = new WfQualityCacheFileCreator( pid, maxQw, maxQc, defaultHw, defaultHc, 
                wifiRssiScore, cellRssiScore, roamingScore, timeSlicesCopy );
        self.Construct();
		return self;
	}
	
	/**
	 * After adding all records, this function is called to flush them to file
	 * @param out The stream where to write
	 * @throws IOException
	 */
	public void Dump( OutputStream out ) throws IOException {
		// Dump writes the whole file in one pass; call it once, after all Add calls.
		mOutputStream = out;
		// Sorting must come before Calculate and the index, because the index takes the first
		// record of each block from the sorted list.
		Sort();
		// Must run before any write: the first bytes written are mEncryptedHeaderSize, and the
		// block size checks read mRemainderBlockSize.
		Calculate();
		// Reset right before the first write, so the CRC covers the size field, every IV and every
		// ciphertext, but not the CRC itself.
		ResetCrc();

		WritePreHeaderFields();
		WriteHeader();
		WriteBody();
		WriteCrc();
	}
	
	
	/**
	 * Adds a new Quality Cache record
	 * @param record Quality Cache record to add
	 */
    public void Add(WfQualityCacheRecord record) {
		// Order does not matter because Dump sorts. Duplicates are kept.
		mRecords.add( record );
	}

    /**
     * Returns the factor by which all values are normalized before they are written to the file.
     * @return The factor by which all values are normalized before they are written to the file
     */
    public float GetNormalizationFactor() {
    	return mNormalFactor;
    }

    /**
     * Returns the number of milliseconds since Unix epoch (since January 1, 1970),
     * which is used for the timestamp field in the file header
     * @return The number of milliseconds since Unix epoch (since January 1, 1970)
     */
    public long GetTimestamp() {
    	return mTimestamp;
    }
    
    /**
     * Returns the maximum Hw, not normalized
     * @return The maximum Hw, not normalized
     */
    public int GetMaxHwNotNormalized() {
    	int maxHw = mMaxQw - mWiFiRssiScore;
    	// Division undoes the normalization, but truncation loses precision. A normalized 31 with
    	// factor 0.635 returns 48, not the original 50.
    	return (int)(maxHw / mNormalFactor);
    }

    /**
     * Returns the maximum Hc, not normalized
     * @return The maximum Hc, not normalized
     */
    public int GetMaxHcNotNormalized() {
    	int maxHc = mMaxQc - mCellRssiScore - mRoamingScore;
    	// Same reverse scaling as GetMaxHwNotNormalized, with both the Cell RSSI and the roaming
    	// parts removed.
    	return (int)(maxHc / mNormalFactor);
    }
  
	/*************************** PRIVATE BELOW **********************************/
    
	/**
	 * Constructor
	 * @param pid The process ID of the process that is creating the file
	 * @param maxQw The maximum (ideal) Wi-Fi scores, not normalized
	 * @param maxQc The maximum (ideal) Cell scores, not normalized
     * @param defaultHw The default (for unknown network) Wi-Fi score, not normalized. 
     * @param defaultHc The default (for unknown cell) Cell score
	 * @param wifiRssiScore The maximum score of actual Wi-Fi network quality, not normalized, according to the RSSI
	 * @param cellRssiScore The maximum score of actual Cell quality, not normalized, according to the RSSI
	 * @param roamingScore The maximum score that roaming decreases, not normalized
	 * @param timeSlices The information for the time slices
	 */
	private WfQualityCacheFileCreator( int pid, 
                                       int maxQw, int maxQc, int defaultHw, int defaultHc, 
                                       int wifiRssiScore, int cellRssiScore, int roamingScore, 
                                       ArrayList<WfTimeSlice> timeSlices ) {
	    mPid = pid;
	    // The larger of the two maxima sets the scale, so it normalizes to 127 or just under and
	    // fits a signed byte.
	    mOrigMaxQ = maxQw > maxQc ? maxQw : maxQc;
	    
	    // We verify values, validate them, and normalize them
	    if ( maxQw < 0 ) {
	    	throw new IllegalArgumentException( "maxQw cannot is negative. This is illegal" );	
	    }
	    if ( maxQc < 0 ) {
	    	throw new IllegalArgumentException( "maxQc cannot is negative. This is illegal" );	
	    }
	    if ( defaultHw < 0 ) {
	    	throw new IllegalArgumentException( "defaultHw cannot is negative. This is illegal" );	
	    }
	    if ( defaultHc < 0 ) {
	    	throw new IllegalArgumentException( "defaultHc cannot is negative. This is illegal" );	
	    }
	    if ( wifiRssiScore < 0 ) {
	    	throw new IllegalArgumentException( "wifiRssiScore cannot is negative. This is illegal" );	
	    }
	    if ( cellRssiScore < 0 ) {
	    	throw new IllegalArgumentException( "cellRssiScore cannot is negative. This is illegal" );	
	    }
	    if ( roamingScore < 0 ) {
	    	throw new IllegalArgumentException( "roamingScore cannot is negative. This is illegal" );	
	    }
	    
	    // Example: maxQw = 200 and maxQc = 100 give a factor of 0.635. maxQc then normalizes to 63
	    // (63.5 truncated) and defaultHw = 50 to 31.
	    mNormalFactor = 127f / mOrigMaxQ;

	    mMaxQw = Normalize( maxQw );
	    mMaxQc = Normalize( maxQc );
	    mDefaultHw = Normalize( defaultHw );
	    mDefaultHc = Normalize( defaultHc );
	    mWiFiRssiScore = Normalize( wifiRssiScore );
	    mCellRssiScore = Normalize( cellRssiScore );
	    mRoamingScore = Normalize( roamingScore );
	    mTimeSlices = timeSlices;
	}
	
	/**
	 * Verifies that the number of the time slices is valid, and that the begin minutes of time slices are in sequential order 
	 * @param timeSlices The time slices to verify and copy
	 * @return A copy of time slices list
	 */
	private static ArrayList<WfTimeSlice> VerifyAndCopyTimeSlices( ArrayList<WfTimeSlice> timeSlices ) {
	    if ( timeSlices == null ) {
	    	throw new NullPointerException( "timeSlices is null" );
	    }
	    
	    ArrayList<WfTimeSlice> listCopy;
	    
	    int numSlices = timeSlices.size();
	    int expectedNum = 4;
	    // Exactly four slices are required; the header stores the count in one byte.
	    if ( numSlices != expectedNum ) {
	    	throw new IllegalArgumentException( "Expected " + expectedNum + " time slices, but got " + numSlices );
	    }
	    
	    listCopy = new ArrayList<WfTimeSlice>( numSlices );
	    if ( numSlices == 0 ) {
	    	return listCopy;
	    }

	    // Validate time slices list is sorted
	    WfTimeSlice prevSlice = timeSlices.get( 0 );
	    int prev = prevSlice.GetBeginMinutesFromMidnight();
	    listCopy.add( prevSlice.Clone() );

	    for ( int i = 1; i < numSlices; ++i ) {
	    	WfTimeSlice currSlice = timeSlices.get( i );
	    	int curr = currSlice.GetBeginMinutesFromMidnight();
	    	// Begin times must strictly increase; equal times are rejected separately below.
	    	if ( curr < prev ) {
	    		throw new IllegalArgumentException( "Time slice " + i + " (" + currSlice.toString() + " ) starts before time slice " + (i - 1) +
	    			"(" + prevSlice.toString() + "). This is illegal" );
	    	}
	    	if ( curr == prev ) {
	    		throw new IllegalArgumentException( "Time slice " + i + " (" + currSlice.toString() + " ) starts at the same time as time slice " + (i - 1) +
		    		"(" + prevSlice.toString() + "). This is illegal" );
	    	}
	    	
	    	listCopy.add( currSlice.Clone() );
	    	prevSlice = currSlice;
	    	prev = curr;
	    }
	    
		return listCopy;
	}

	/**
	 * This function contains code that can throw, or validate input.
	 * It is called by GetInstance right after the constructor.
	 */
	private void Construct() throws NoSuchAlgorithmException, NoSuchPaddingException {
		// These inputs are not bounded by maxQw or maxQc, so after normalization they can exceed
		// 127, and writeByte would keep only the low 8 bits.
		if ( mWiFiRssiScore > 127 ) {
			throw new IllegalArgumentException( "Normalized Wi-Fi RSSI score > 127, and cannot be stored in a byte. This is illegal" );
		}
		if ( mCellRssiScore > 127 ) {
			throw new IllegalArgumentException( "Normalized Cell RSSI score > 127, and cannot be stored in a byte. This is illegal" );
		}
		if ( mRoamingScore > 127 ) {
			throw new IllegalArgumentException( "Normalized Roaming score > 127, and cannot be stored in a byte. This is illegal" );
		}

		// Taken when the creator is built, not when Dump runs.
		mTimestamp = System.currentTimeMillis();
		
		// These functions can throw:
		CreateRecords();
		CreateCipher();
		CreateSecretKey();
		CreateCrc32();
	}
	
	private void CreateRecords() {
		// Initial capacity only; the list grows as records are added.
		mRecords = new ArrayList<WfQualityCacheRecord>( 100 );	// Some default size; 
		mComparator = WfQualityCacheRecordComparator.Create();
	}
	
	private void CreateCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		mCipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );	
	}
	
	private void CreateSecretKey() {
		byte[] k = { (byte)0x00, (byte)0x00,  (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		             (byte)0x00, (byte)0x00,  (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};	// Placeholder key
		mKey = new SecretKeySpec( k, "AES" );
	}
	
	private void CreateCrc32() {
		mCrc = new CRC32();
	}
	
	/**
	 * Normalizes the value with normalization factor. 
	 * @param v Value to normalize
	 * @return The normalized value
	 */
	private int Normalize( int v ) {
		float nf = mNormalFactor * v;
		// The cast truncates toward zero, so 63.5 becomes 63. Normalized values are therefore
		// never rounded up.
		int iv = (int)nf;
		return iv;
	}
	
	private void WritePreHeaderFields() throws IOException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		DataOutputStream daos = new DataOutputStream( bao );
		
		// Plain big-endian int outside the encryption, so a reader knows how many ciphertext bytes
		// follow the header IV. The value excludes the IV.
		daos.writeInt( mEncryptedHeaderSize );
		
		byte[] a = bao.toByteArray();

		AddOutput( a );
	}
	
	/**
	 * Creates, serializes and encrypts the file header
	 * @throws IOException
	 */
	private void WriteHeader() throws IOException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream( mEncryptedHeaderSize );
		DataOutputStream daos = new DataOutputStream( bao );

		// Writes serializable part of the header
		daos.writeLong( mTimestamp );
		daos.writeInt( mPid );
		daos.writeInt( RECORD_SIZE );
		daos.writeInt( INDEX_ITEM_SIZE );
		daos.writeInt( mNumberOfBlocks );
		daos.writeInt( ENCRYPTED_BLOCK_SIZE );
		daos.writeInt( mRemainderBlockSize );
		daos.writeInt( BLOCK_HEADER_SIZE );
		
		// Writes index
		AppendIndex( daos );
		
		// Writes time quality information

		daos.writeInt( mOrigMaxQ );
		daos.writeInt( mMaxQw );
		daos.writeInt( mMaxQc );
		daos.writeInt( mDefaultHw );
		daos.writeInt( mDefaultHc );
		daos.writeByte( mWiFiRssiScore );
		daos.writeByte( mCellRssiScore );
		daos.writeByte( mRoamingScore );
		int numSlices = mTimeSlices.size();
		daos.writeByte( numSlices );
		for ( int i = 0; i < numSlices; ++i ) {
			WfTimeSlice slice = mTimeSlices.get( i );
			daos.writeByte( slice.GetBeginHour() );
			daos.writeByte( slice.GetBeginMinute() );
		}
		
		byte[] a = bao.toByteArray();
		
		int encryptedLen = Encrypt( a );
		
		// Compared against what Calculate predicted from the counts, so any field added above
		// needs a matching term in Calculate.
		if ( encryptedLen != mEncryptedHeaderSize ) {
			throw new IOException( "WeFi: Encrypted header size different than expected" );
		}
	}
	
	/**
	 * Writes the index to the stream. 
	 * Index is placed in the header, and it contains the BSSID of each block's first record
	 * @param daos Stream of the header
	 */
	private void AppendIndex( DataOutputStream daos ) throws IOException {
		int numRecords = mRecords.size();
		// One index entry per block, so the step equals the records per block.
		for ( int i = 0; i < numRecords; i += NUM_RECORDS_PER_BLOCK ) {
			WfQualityCacheRecord r = mRecords.get( i );
			byte[] bssid = r.GetBssid();
			// The header size in Calculate assumes each BSSID is INDEX_ITEM_SIZE bytes.
			daos.write( bssid );
		}
	}


	/**
	 * Creates, serializes and encrypts all blocks
	 * @throws IOException
	 */
	private void WriteBody() throws IOException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream( ENCRYPTED_BLOCK_SIZE );	// Creates output stream to be used to serialize single block
		DataOutputStream daos = new DataOutputStream( bao );
		
		// Here we walk blocks, and create, serialize and encrypt each one of them
		int numRecords = mRecords.size();
		for ( int i = 0; i < numRecords; i += NUM_RECORDS_PER_BLOCK ) {
			bao.reset();
			int stopIndex = i + NUM_RECORDS_PER_BLOCK;
			// Also true for a full final block when the record count divides evenly.
			boolean lastBlock = stopIndex >= numRecords;
			if ( lastBlock ) {
				stopIndex = numRecords;
			}
			
			// We create the clear text block and write to "bao" ByteArrayOutputStream (through "daos" DataOutputStream)
			FillBlock( daos, i, stopIndex );

			// We write the block: It's taken as clear text from bao, and then encrypted to the output stream
			WriteBlock( bao, lastBlock );
			
			// We're done
			if ( lastBlock ) {
				break;
			}
		}
	}
	
	/**
	 * Creates a block and writes it to the bao
	 * @param daos Stream to write the block to. It is used also to write records 
	 * @param startIndex The record index within mRecords list to start to iterate over
	 * @param endIndex Exclusive index to stop iterating
	 */
	private void FillBlock( DataOutputStream daos, int startIndex, int endIndex ) throws IOException {
		
		// Creates the header
		AddBlockHeader( daos, startIndex, endIndex ); 
		
		int size = WfQualityCacheRecord.GetSerializationSize();
		byte[] buf = new byte[size];
		
		// Adds the records to the block
		for ( int i = startIndex; i < endIndex; ++i ) {
			WfQualityCacheRecord r = mRecords.get( i );
			r.Serialize( buf, 0, size );
			daos.write( buf );
		}
	}

	/**
	 * Creates the block header
	 */
	private void AddBlockHeader( DataOutputStream daos, int startIndex, int endIndex ) throws IOException {
		// BLOCK_HEADER_SIZE is counted in the sizes and written to the file header, so a nonzero
		// value with nothing written here would misstate the block layout.
		if ( BLOCK_HEADER_SIZE != 0 ) {
			throw new IOException( "Block Header Size specified as not zero. Have you forgot to add the header?");
		}
		
		// Right now block header is empty
	}

	private void WriteBlock( ByteArrayOutputStream bao, boolean lastBlock ) throws IOException {
		byte[] a = bao.toByteArray();
		int encryptedLen = Encrypt( a );
		int expectedLen = ENCRYPTED_BLOCK_SIZE;
		// When the record count divides evenly, mRemainderBlockSize is 0 and the last block is
		// full size.
		if ( lastBlock && mRemainderBlockSize > 0 ) {
			expectedLen = mRemainderBlockSize;
		}

		if ( encryptedLen != expectedLen ) {
			throw new IOException( "Actual block size different than expected");
		}
	}

	/**
	 * Sort the records by the BSSID (only) 
	 */
	private void Sort() {
		Collections.sort( mRecords, mComparator ); // Sort the records
	}

	/**
	 * Calculates the number of blocks and the size of the last block, by the known number of records
	 * Calculates also the size of the header
	 *   
	 */
	private void Calculate() {
		// Calculate number of blocks, size of last block and size of header
		mNumberOfBlocks = mRecords.size() / NUM_RECORDS_PER_BLOCK;
		// With no records this gives 0 blocks and remainder 0, so the index and the body are both
		// empty.
		int numOfItemsInLastBlock = mRecords.size() % NUM_RECORDS_PER_BLOCK;
		
		if ( numOfItemsInLastBlock == 0 ) {
			mRemainderBlockSize = 0;
		}
		else {
			// There is last block that is smaller than other blocks;
			++mNumberOfBlocks; // Size of the last block is less than Block Size
			// For example, 10 records of 20 bytes give 200 plain bytes, which encrypt to 208.
			mRemainderBlockSize = EncryptedSize( BLOCK_HEADER_SIZE + RECORD_SIZE * numOfItemsInLastBlock );			
		}
		
		int indexSize = mNumberOfBlocks * INDEX_ITEM_SIZE;
		// With four time slices and N blocks the plain header is 68 + 6N bytes. For example, N = 2
		// gives 80, which is an exact multiple of 16 and so encrypts to 96.
		mEncryptedHeaderSize = EncryptedSize(  // Prechecked fields:sum is 36
				          8 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + // Not index
				          indexSize +             // Index
				          4 + 4 + 4 + 4 + 4 +     // OrigMaxQ, MaxQw, MaxQc, DefaultHw, DefaultHc
				          1 + 1 + 1 + 1 +         // ScoreW, ScoreC, ScoreR, number of time slices
				          mTimeSlices.size()*2    // time slices
				);

	}

	/**
	 * Get the size of contents of size <code>plainSize</code> after encryption, given the Cipher unit size (in bytes)
	 * @param plainSize The plain size to encrypt
	 * @return The encrypted size
	 */
	private static int EncryptedSize( int plainSize ) {
		// Mirrors PKCS5 padding, which always adds 1 to 16 bytes: 4080 gives 4096, 4095 gives
		// 4096, and 4096 gives 4112.
		int e = plainSize % ENCRYPTION_UNIT;
		return ( 0 == e ) ?
				plainSize + ENCRYPTION_UNIT :
				plainSize + ( ENCRYPTION_UNIT - e ); 
	}
	
	/**
	 * Does the actual encryption, and writes the IV and the encrypted data to the output 
	 * @param a Source array to encrypt
	 * @return Number of bytes of encrypted data, excluding IV
	 * @throws IOException
	 */
	private int Encrypt( byte[] a ) throws IOException {
        byte[] encrypted = null;

		try {
	        // Initializing for every header and block gives each its own IV, written just before
	        // its ciphertext (16 bytes for AES). A reader must therefore take the IV first. The
	        // returned length excludes the IV, matching the sizes stored in the header.
	        mCipher.init( Cipher.ENCRYPT_MODE, mKey );
			byte[] iv = mCipher.getIV();
			AddOutput( iv );
			encrypted = mCipher.doFinal( a );
			AddOutput( encrypted );
		} 
		catch (InvalidKeyException e) {
			throw new IOException( e );
		} catch (IllegalBlockSizeException e) {
			throw new IOException( e );
		} catch (BadPaddingException e) {
			throw new IOException( e );
		}
		
		return encrypted.length;
	}
	
	/**
	 * Writes out the information and adds it to the crc
	 * @param buf Information to write out
	 * @throws IOException
	 */
	private void AddOutput( byte[] buf ) throws IOException {
		// The CRC and the output receive the same bytes in the same order.
		mCrc.update( buf );
		mOutputStream.write( buf );
	}
	
	private void ResetCrc() {
		mCrc.reset();
	}
	
	private void WriteCrc() throws IOException {
		// Written directly, not through AddOutput, so these bytes stay out of the CRC. The CRC32
		// value fits in 32 bits, so the upper 4 of the 8 bytes are zero. The wrapper is not
		// closed, since closing it would close the caller's stream.
		DataOutputStream daos = new DataOutputStream( mOutputStream );
		long crcValue = mCrc.getValue();
		daos.writeLong( crcValue );
	}

}
