/*
 * Reads one encrypted public cache file: on creation it decrypts and parses the header, then
 * answers BSSID lookups by decrypting only the block that can hold the key. CreateAndOpen builds
 * the reader and Construct runs LoadFile, which opens the file and calls Load to decrypt the
 * header; ParseHeader then fills the size fields and the index of each block's first BSSID.
 * GetRecord binary-searches that index, DecryptBlock reads the block into shared buffers, and
 * SearchInBlock binary-searches its sorted records. The file stays open after loading, and the IV,
 * cipher and buffers are reused by every call, so calls must not overlap.
 */
package com.bratenor.cache;

import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TOpenMode;
import com.bratenor.file.WfRandomAccessFile;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

/**
 *         Each instance of this class represents a single file.
 */
public class WfPublicCacheFileReader implements WfCacheFileItf
{    
    private static final String mModule = "Public Cache";
    private WfRandomAccessFile mFile;
    private String mFullPath;
    private long mModificationTimeOnLocalFileSystem;
    private boolean mErrorFlag;
    private WfSecretKeySpecItf mKey;
    private static final int IV_LENGTH = 16;
    /**
     * Holds the header IV during loading and then each block's IV; every DecryptBlock overwrites
     * it before initialising the cipher.
     */
    private byte[] mIv = new byte[IV_LENGTH];
    private WfCipherItf mCipher;
    /**
     * Ciphertext and plaintext of the most recently decrypted block, allocated once after the
     * header is parsed and overwritten by each DecryptBlock.
     */
    private byte[] mDecryptBuffer;
    private byte[] mPlainBuffer;
    /**
     * Byte position of the first block: 4 bytes of header length, 16 bytes of IV, then the
     * encrypted header.
     */
    private int mBodyOffset;
    /**
     * Decrypted header length returned by the cipher; it bounds all header parsing.
     */
    private int mHeaderLength;
    /**
     * Read cursor into the decrypted header, advanced by each Parse method.
     */
    private int mParseOffset;
    private long mServerTimestamp;
    private int mPid;
    private int mRecordSize;
    private int mIndexItemSize;
    private int mNumBlocks;
    private int mEncryptedBlockSize;
    /**
     * Ciphertext size of the last block when positive; zero means the last block has the full
     * size.
     */
    private int mEncryptedRemainerBlockSize;
    private int mBlockHeaderSize;
    /**
     * First BSSID of each block in file order; FindBlockIndex relies on it being sorted ascending.
     */
    private ArrayList<Bssid> mBlockIndex;
    
    /**
     * Up cast
     */
    public static WfPublicCacheFileReader UpCast(WfCacheFileItf base)
    {
        // Unchecked cast: a ClassCastException results if base is a different implementation.
        WfPublicCacheFileReader file = (WfPublicCacheFileReader)base;
        return file;
    }
    /**
     * Create and open
     * @param fileMgr
     * @param fullFileName
     * @param cipher
     * @param key
     * @throws WfException 
     */
    public static WfPublicCacheFileReader CreateAndOpen(
        FileMgrItf fileMgr,
        String fullFileName,
        WfCipherItf cipher,
        WfSecretKeySpecItf key) throws WfException {
        
        // Construction does not throw for a bad file: Construct catches load failures and sets the
        // error flag, so callers must check HasError.
        WfPublicCacheFileReader self = new WfPublicCacheFileReader(fullFileName, cipher, key);
        self.Construct(fileMgr);
        return self;
    }
    public static WfPublicCacheFileReader CreateAndOpenForTesting(
        FileMgrItf fileMgr,
        String fullFileName) throws WfException
    {
        // Test key material
        byte[] keyMaterial = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };
        // Builds an AES key and an AES/CBC/PKCS5Padding cipher from the fixed 16-byte key material
        // above and opens the file with them.
        WfEncFactoryItf encFactory = WfEncGlobals.GetFactory();
        WfSecretKeySpecItf key = encFactory.CreateSecretKeySpec(keyMaterial, 0, 16, "AES");
        WfCipherItf cipher = encFactory.CreateCipher("AES/CBC/PKCS5Padding");
        WfPublicCacheFileReader self = CreateAndOpen(fileMgr, fullFileName, cipher, key);
        return self;
    }

    /**
     * Open file, if needed 
     * @param fileMgr
     * @throws WfException
     */
    public void Open(FileMgrItf fileMgr) throws WfException
    {
        // Opens only when no handle is held, so repeated calls keep the existing handle; Close
        // resets it to null so Open can reopen.
        if(mFile == null) { 
            mFile = WfRandomAccessFile.Create(fileMgr);
            try {
                mFile.Open(mFullPath, TOpenMode.READ);
            }
            catch (IOException e) {
                // Anyway user may not know that file was not closed
                mFile = null;
                // The handle is cleared before the wrapped exception is thrown, so a later Open
                // starts over.
                throw new WfException(e.toString());
            } 
        }
    }
    /**
     * Close mFile
     */
    public void Close()
    {
        if(mFile != null){
            try {
                // Close failures are ignored; the handle is dropped either way.
                mFile.Close();
            }
            catch (IOException e) {
            }
            mFile = null;
        }
    }
    /* (non-Javadoc)
     * @see com.bratenor.cache.WfCacheFileItf#GetFullPath()
     */
    public String GetFullPath()
    {
        return mFullPath;
    }
    /* (non-Javadoc)
     * @see com.bratenor.cache.WfCacheFileItf#GetModificationTimeOnLocalFileSystem()
     */
    public long GetModificationTimeOnLocalFileSystem()
    {
        return mModificationTimeOnLocalFileSystem;
    }
    /* (non-Javadoc)
     * @see com.bratenor.cache.WfCacheFileItf#GetFileId()
     */
    public int GetFileId()
    {
        return 0; // Not used
    }
    /* (non-Javadoc)
     * @see com.bratenor.cache.WfCacheFileItf#GetRelativeName()
     */
    public String GetRelativeName()
    {
        return WeFiComCacheUtils.GetRelativeName(mFullPath);
    }
    /* (non-Javadoc)
     * @see com.bratenor.cache.WfCacheFileItf#GetServerTimeStamp()
     */
    public long GetServerTimeStamp()
    {
        return mServerTimestamp;
    }
    /* (non-Javadoc)
     * @see com.bratenor.cache.WfCacheFileItf#HasError()
     */
    public boolean HasError()
    {
        return mErrorFlag;
    }
    /* (non-Javadoc)
     * @see com.bratenor.cache.WfCacheFileItf#SetError(boolean)
     */
    public void SetError(boolean isError)
    {
        mErrorFlag = true;
    }
    public int GetPid()
    {
        return mPid;
    }
    /**
     * Get single record
     * @param bssid
     * @return null, if not found
     * @throws WfException
     */
    public WfPublicCacheBssidRecord GetRecord(Bssid bssid) throws WfException {
        // A negative index means the BSSID sorts before the first block's key or there are no
        // blocks, so no block is decrypted.
        int blockIndex = FindBlockIndex(bssid);
        WfPublicCacheBssidRecord record;
        if( blockIndex < 0 ){
            record = null;
        } else {
            try {
                record = FindInBlock(bssid, blockIndex);
            }
            catch (IndexOutOfBoundsException e) {
                // Buffer index errors and I/O errors from the block read are both converted to
                // WfException.
                throw new WfException(e.toString());
            }
            catch (IOException e) {
                throw new WfException(e.toString());
            }     
        }
        return record;
     }
    /**
     * Return a list of all records in this file
     */
    public ArrayList<WfPublicCacheBssidRecord> GetAllRecords() throws WfException {
        ArrayList<WfPublicCacheBssidRecord> lst = new ArrayList<WfPublicCacheBssidRecord>();
        // Blocks are handled one at a time because each DecryptBlock overwrites mPlainBuffer; all
        // records of block i are deserialized before block i+1 is decrypted, and any failure
        // aborts the whole list.
        int size = mBlockIndex.size();
        for(int i = 0; i < size; i++){
            try {
                int blockLen = DecryptBlock(i);
                AddAllBlockRecords(lst, blockLen);
            }
            catch (Exception e) {
                throw new WfException(e.toString());
            }
        }
        return lst;
    }
    /**
     * Add all records in block into lst
     * 
     */
    private void AddAllBlockRecords(ArrayList<WfPublicCacheBssidRecord> lst, int blockLen) throws IOException {
        // Records start after the block header and integer division drops a trailing partial
        // record. Example: plaintext 4000 bytes, header 16, record size 24 gives (4000 - 16) / 24
        // = 166 records.
        int recordsInBlock = (blockLen - mBlockHeaderSize) / mRecordSize;
        for(int i = 0; i < recordsInBlock; i++){
            WfPublicCacheBssidRecord record = WfPublicCacheBssidRecord.Deserialize(mPlainBuffer, mBlockHeaderSize + i * mRecordSize, mRecordSize);
            lst.add(record);
        }
    }
    /**
     * Constructor
     * @param fullFileName
     * @param cipher
     * @param key
     */
    private WfPublicCacheFileReader(
        String fullFileName, 
        WfCipherItf cipher,
        WfSecretKeySpecItf key) {
        mFullPath = fullFileName;
        mCipher = cipher;
        mKey = key;
    }
    /**
     * Construct
     * @throws WfException
     */
    private void Construct(FileMgrItf fileMgr) throws WfException {
        // The index list is created before loading so it exists, empty, even when loading fails.
        mBlockIndex = new ArrayList<Bssid>();
        try {
            LoadFile(fileMgr);
        }
        catch (Exception e) {
            // Any exception, runtime ones included, is logged at warning level when the log level
            // is at least 2 and becomes the error flag instead of propagating.
            if (WfLog.mLevel >= 2) {
                WfLog.Warn(mModule, new StringBuilder("Error in ").append(WeFiComCacheUtils.GetRelativeName(mFullPath)).append(": ").append(e.toString()));
            }
            SetError(true);
        }
    }
    /**
     * Load & parse the file
     * @param fileMgr
     * @throws WfException
     */
    private void LoadFile(FileMgrItf fileMgr) throws WfException {
        try {
            mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC(mFullPath);
            // Load reads through mFile, so Open must succeed first.
            Open(fileMgr);
            Load();
        }
        catch (IOException e) {
            // On failure the file is closed and the message rethrown prefixed with the full path;
            // on success the file stays open for later block reads.
            Close();
            Throw(e.toString());
        }
        catch (WfException e) {
            Close();
            Throw(e.toString());
        }     
    }
    /**
     * Loads the file header into memory
     * 
     * @throws IOException , WfException
     */
    private void Load() throws IOException, WfException
    {
        // Layout: a 32-bit header length, a 16-byte IV, that many bytes of encrypted header, then
        // the blocks. Example: header length 96 gives body offset 4 + 16 + 96 = 116.
        int headerLength = mFile.ReadInt32();
        mBodyOffset = IV_LENGTH + 4 + headerLength;
        ReadOrThrow(mFile, mIv, 0, IV_LENGTH, "HeaderIV");
        byte[] ciphertext = AllocateByteArray(headerLength);
        ReadOrThrow(mFile, ciphertext, 0, headerLength, "Header");
        byte[] plaintext = AllocateByteArray(headerLength);
        // mHeaderLength receives the plaintext length, which may differ from the ciphertext
        // length, and must be set before ParseHeader because VerifyHeaderBytes checks against it.
        mCipher.Init(TCipherMode.CRM_DECRYPT, mKey, mIv, IV_LENGTH);
        mHeaderLength = mCipher.DoFinal(ciphertext, 0,
                headerLength, plaintext, 0, headerLength);
        ParseHeader(plaintext);
    }    
    /**
     * Parse the decrypted header
     * 
     * @throws WfException 
     */
    private void ParseHeader(byte[] header) throws WfException
    {
        // Parsing starts at offset zero; the block buffers are allocated only after
        // mEncryptedBlockSize is known.
        mParseOffset = 0;
        ParseGenericHeaderFields(header);
        ParsePublicCacheSpecificHeaderFields(header);
        AllocateDecryptionBuffer();
    }
    /**
     * Parse header fields common to all kind of files.
     * 
     * @param header [in] header bytes
     * @throws WfException
     */
    private void ParseGenericHeaderFields(byte[] header) throws WfException {
        // The fixed part is one 64-bit and seven 32-bit big-endian values, 36 bytes, followed by
        // mNumBlocks index items.
        mServerTimestamp = ParseInt64(header);
        mPid = ParseInt32(header);
        mRecordSize = ParseInt32(header);
        mIndexItemSize = ParseInt32(header);
        mNumBlocks = ParseInt32(header);
        mEncryptedBlockSize = ParseInt32(header);
        mEncryptedRemainerBlockSize = ParseInt32(header);
        mBlockHeaderSize = ParseInt32(header);
        // Each index item is a 6-byte BSSID plus spare bytes that are read and discarded. Example:
        // item size 8 and 3 blocks need 36 + 3 * 8 = 60 header bytes.
        int spareIndexBytes = mIndexItemSize - 6;
        for(int i = 0; i < mNumBlocks; i++){
            Bssid bssid = ParseBssid(header);
            mBlockIndex.add(bssid);
            for(int j = 0; j < spareIndexBytes; j++){
                ParseInt8(header);
            }
        }
    }
    /**
     * Parse header fields specific for public cache files (none at present).
     * 
     * @param header [in] header bytes
     * @throws WfException
     */
     private void ParsePublicCacheSpecificHeaderFields(byte[] header) throws WfException {
     }
     private long ParseInt64(byte[] header) throws WfException
     {
         // Bytes are combined most significant first; masking with 0xFF stops sign extension of
         // Java's signed bytes from setting high bits.
         VerifyHeaderBytes(8);
         long val =
             ((long)header[mParseOffset++] & 0xFF) << 56L |
             ((long)header[mParseOffset++] & 0xFF) << 48 |
             ((long)header[mParseOffset++] & 0xFF) << 40 |
             ((long)header[mParseOffset++] & 0xFF) << 32 |
             ((long)header[mParseOffset++] & 0xFF) << 24 |
             ((long)header[mParseOffset++] & 0xFF) << 16 |
             ((long)header[mParseOffset++] & 0xFF) << 8  |
             ((long)header[mParseOffset++] & 0xFF);
         return val;
     }
     /**
      * Retrieve next 32 bits (as integer) from already decrypted header
      * 
      * @param header [in] header bytes
      * @throws WfException
      */
     private int ParseInt32(byte[] header) throws WfException {
         VerifyHeaderBytes(4);
         int val =
             ((int)header[mParseOffset++] & 0xFF) << 24 |
             ((int)header[mParseOffset++] & 0xFF) << 16 |
             ((int)header[mParseOffset++] & 0xFF) << 8  |
             ((int)header[mParseOffset++] & 0xFF);
         return val;
     }
     /**
      * Retrieve next 8 bits from already decrypted header
      * 
      * @param header [in] header bytes
      * @throws WfException
      */
     private int ParseInt8(byte[] header) throws WfException
     {
          VerifyHeaderBytes(1);
          int val = (int)header[mParseOffset++] & 0xFF;
          return val;
     }
     private Bssid ParseBssid(byte[] header) throws WfException{
         VerifyHeaderBytes(6);
         // The Bssid is built from the 6 bytes at the cursor, then the cursor moves past them.
         Bssid bssid = new Bssid(header, mParseOffset, 6);
         mParseOffset += 6;
         return bssid;
     }
     /**
      * Throw if insufficient header bytes remain
      */
     private void VerifyHeaderBytes(int numBytes) throws WfException {
         // Remaining bytes are counted against the decrypted length, not the array size, so bytes
         // beyond the plaintext are never parsed.
         if (mHeaderLength - mParseOffset < numBytes) {
             throw new WfException("Corrupted public file: " +
                 "Header size is smaller than expected");
         }
     }
     private void ReadOrThrow(WfRandomAccessFile file, byte[] buf, int offset,
             int numBytes, String what) throws IndexOutOfBoundsException, IOException, WfException
     {
         // A short read, such as from a truncated file, becomes a WfException naming the part and
         // the expected and actual counts.
         int n = file.Read(buf, offset, numBytes);
         if (n != numBytes) {
             Throw("Could not read " + what + ": " +
                 "Expected " + numBytes + " bytes, " +
                 "but got " + n);
         }
     }
     private void Throw(String msg) throws WfException
     {
         StringBuilder sb = new StringBuilder(mFullPath);
         sb.append(": ").append(msg);
         throw new WfException(sb.toString());
         
     }
     private byte[] AllocateByteArray(int size){
         byte[] bytes = new byte[size];
         return bytes;
     }
     /**
      * Return most suitable block to look in
      * @param bssid
      * @return block index or -1
      */
     private int FindBlockIndex(Bssid bssid){
        // Binary search for the last block whose first BSSID is less than or equal to the target.
        // Example with index [A, M, T]: target P hits M, the next key T is greater, so block 1 is
        // returned; target Z moves right to the last block; a target below A drives high to -1 and
        // yields -1.
        int highest = -1;
        int low = 0;
        int high = mBlockIndex.size() - 1;
        highest = high;
        while(low <= high){
            int mid = (low + high) / 2;
            Bssid item = mBlockIndex.get(mid);
            int comp = bssid.Compare(item);
            if( comp < 0 ){
                high = mid - 1;
            } else {
                // Found a block where it may occur
                if( mid >= highest ){
                    // this is the last block; so return it
                    return mid;
                }
                // The target is at or after this block's key; it belongs here unless the next
                // block starts at or before it, in which case the search moves right.
                item = mBlockIndex.get(mid + 1);
                if( bssid.Compare(item) < 0 ){
                    return mid;
                } else {
                    low = mid + 1;
                }
            }
        }
        return -1;
     }
     private WfPublicCacheBssidRecord FindInBlock(Bssid bssid, int blockIndex) throws WfException, IndexOutOfBoundsException, IOException{
        int blockLen = DecryptBlock(blockIndex);
        WfPublicCacheBssidRecord record = SearchInBlock(bssid, blockLen);
        return record;
     }
     private int EncryptedBlockLength(int blockIndex){
        int result;
        result = mEncryptedBlockSize;
        // Only the last block may differ in size, and only when the remainder size is positive.
        if( blockIndex == mNumBlocks - 1 && mEncryptedRemainerBlockSize > 0 ) {
            result = mEncryptedRemainerBlockSize;
        }
        return result;
     }
     /**
      * Position mFile on required block; read its iv and content Decrypt block
      * @param blockIndex
      * @return plain data size
      * @throws IndexOutOfBoundsException
      * @throws IOException
      * @throws WfException
      */
     private int DecryptBlock(int blockIndex) throws IndexOutOfBoundsException, IOException, WfException{
        // Each block stores its own IV just before its ciphertext, so seek, IV read, ciphertext
        // read and cipher init must run in this order.
        int blockOffset = BlockOffset(blockIndex);
        mFile.Seek(blockOffset);
        ReadOrThrow(mFile, mIv, 0, IV_LENGTH, "Block IV");
        int blockSize = EncryptedBlockLength(blockIndex);
        ReadOrThrow(mFile, mDecryptBuffer, 0, blockSize, "Block");
        mCipher.Init(TCipherMode.CRM_DECRYPT, mKey, mIv, IV_LENGTH);
        // The returned plaintext length is what record counts are derived from.
        int plainLen = mCipher.DoFinal(mDecryptBuffer, 0,
            blockSize, mPlainBuffer, 0, blockSize);
        return plainLen;
     }
     /**
      * Returns offset of encrypted block
      * @param blockIndex
      * @return offset
      */
     private int BlockOffset(int blockIndex){
        // Every earlier block takes 16 IV bytes plus a full encrypted block. Example: body offset
        // 116, block size 4096, block 2 starts at 116 + 4112 * 2 = 8340.
        int blockOffset = mBodyOffset + (IV_LENGTH + mEncryptedBlockSize) * blockIndex;
        return blockOffset;
     }
     /**
      * Search in mPlainBuffer block for bssid
      * @param bssid
      * @param blockSize
      * @return null or record
      */
     private WfPublicCacheBssidRecord SearchInBlock(Bssid bssid, int blockSize) throws IOException{
        WfPublicCacheBssidRecord record;
        // Records are sorted by their first 6 bytes, which are compared with the BSSID; an exact
        // match is deserialized, otherwise null once the range is empty.
        int recordsInBlock = (blockSize - mBlockHeaderSize) / mRecordSize;
        int low = 0;
        int high = recordsInBlock - 1;
        while(low <= high){
            int mid = (low + high) / 2;
            int recordIndex = mBlockHeaderSize + mRecordSize * mid;
            int comp = bssid.Compare(mPlainBuffer, recordIndex, 6);
            if( comp < 0 ){
                high = mid - 1;
            }
            else if( comp > 0 ){
                low = mid + 1;
            } else {
                record = WfPublicCacheBssidRecord.Deserialize(mPlainBuffer, recordIndex, mRecordSize);
                return record;
            }
        }
        return null;
     }
     private void AllocateDecryptionBuffer(){
        // Both buffers are sized for a full block and DecryptBlock reads every block, the last one
        // included, into them.
        mDecryptBuffer = AllocateByteArray(mEncryptedBlockSize);
        mPlainBuffer = AllocateByteArray(mEncryptedBlockSize);
     }
}
