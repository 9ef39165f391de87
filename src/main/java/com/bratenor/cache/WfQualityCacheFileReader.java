/*
 * Reads an encrypted quality-cache file. The file starts with a 4-byte header cipher length, then
 * a header IV and the encrypted header, then a body of fixed-stride blocks, each a 16-byte IV
 * followed by an encrypted block. CreateAndOpen builds the reader, opens the file, and decrypts
 * and parses the header once; load failures are logged and recorded in the error flag rather than
 * thrown. The header yields the scoring parameters, the time slices and an index holding the first
 * BSSID of each block. A lookup binary-searches that index to pick one block, decrypts only that
 * block into a shared plain buffer, and binary-searches its fixed-size records in place, so the
 * file stays open between lookups.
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

public class WfQualityCacheFileReader implements WfCacheFileItf {

	private static final String mModule = "QualCache";

	////////////////////////////////////////////////////////////////////////////////
	// Constants

	private static final int IV_LENGTH = 16;


	////////////////////////////////////////////////////////////////////////////////
	// Injected fields

	private String mFullPath;
	private WfCipherItf mCipher;
	private WfSecretKeySpecItf mKey;


	////////////////////////////////////////////////////////////////////////////////
	// Attribs

	private WfRandomAccessFile mFile;
	/**
	 * File offset of the first block, set by Load as 4 + IV_LENGTH + header cipher length; for
	 * example, 96 encrypted header bytes give 116.
	 */
	private int mBodyOffset;

	/**
	 * Shared IV buffer: Load fills it with the header IV, and every DecryptBlock overwrites it
	 * with that block's IV before initialising the cipher.
	 */
	private byte[] mIv = new byte[IV_LENGTH];
	/**
	 * Both buffers are sized from the parsed header and reused by every block decryption, so each
	 * decryption replaces the previous block's plaintext and a record must be deserialized before
	 * the next block is read.
	 */
	private byte[] mDecryptBuffer;
	private byte[] mPlainBuffer; // Deciphered bytes of the last decrypted block
	private long mModificationTimeOnLocalFileSystem;

	// Attribs - first the header section (and its parsing related fields)
	private int mRecordSize; // Fixed-size records, for binary search
	private int mIndexItemSize; // Fixed-size index records
	private int mNumBlocks; // Number of encrypted blocks
	private int mEncryptedBlockSize; // Size each encrypted block
	private int mEncryptedRemainerBlockSize; // Data block that is < EncryptedBlockSize
	private int mBlockHeaderSize; // Reserved space in the beginning of each block
	/**
	 * Filled in file order with the first BSSID of each block; FindBlockIndex relies on these
	 * being in ascending order.
	 */
	private ArrayList<Bssid> mBlockIndex; // _NumBlocks_ indices
	private long mServerTimestamp;
	private int mPid;
	private int mOrigMaxQ;
	private int mMaxQw;
	private int mMaxQc;
	private int mDefaultHw;
	private int mDefaultHc;
	private int mWiFiRssiScore;
	private int mCellRssiScore;
	private int mRoamingScore;
	private ArrayList<WfTimeSlice> mTimeSlices;
	/**
	 * Decrypted header length as returned by DoFinal; VerifyHeaderBytes bounds every header read
	 * by this value rather than by the array size.
	 */
	private int mHeaderLength;
	/**
	 * Read cursor into the decrypted header, shared by all Parse helpers; each helper advances it
	 * by the bytes it consumes.
	 */
	private int mParseOffset;

	// Internal flag that indicates if the file is faulty
	private boolean mErrorFlag;


	////////////////////////////////////////////////////////////////////////////////
	// Construction

	public static WfQualityCacheFileReader UpCast(WfCacheFileItf itf) {
		// Plain cast, which throws ClassCastException if the interface belongs to another kind of
		// cache file.
		WfQualityCacheFileReader file = (WfQualityCacheFileReader)itf;

		return file;
	}

	public static WfQualityCacheFileReader CreateAndOpen(FileMgrItf fileMgr, String fullFileName, WfCipherItf cipher, WfSecretKeySpecItf key) throws WfException {
		WfQualityCacheFileReader self = new WfQualityCacheFileReader(fullFileName, cipher, key);
		// Construct catches every load failure, so the returned reader may be unusable and callers
		// must check HasError before calling GetRecord.
		self.Construct(fileMgr);
		return self;
	}

	/**
	 * Builds its own AES/CBC cipher with PKCS5 padding and a fixed 16-byte key, then delegates to
	 * CreateAndOpen.
	 */
	public static WfQualityCacheFileReader CreateAndOpenForTesting(FileMgrItf fileMgr, String fullFileName) throws WfException {
		// Construct the test cipher and key
		byte[] keyMaterial = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		WfEncFactoryItf encFactory = WfEncGlobals.GetFactory();
		WfSecretKeySpecItf key = encFactory.CreateSecretKeySpec(keyMaterial, 0, 16, "AES");
		WfCipherItf cipher = encFactory.CreateCipher("AES/CBC/PKCS5Padding");
		WfQualityCacheFileReader self = CreateAndOpen(fileMgr, fullFileName, cipher, key);
		return self;
	}


	////////////////////////////////////////////////////////////////////////////////
	// WfCacheFileItf

	@Override
	public void Open(FileMgrItf fileMgr) throws WfException {
		// Does nothing if the file is already open; on failure the handle is cleared, so a later
		// Open can try again.
		if (mFile == null) {
			mFile = WfRandomAccessFile.Create(fileMgr);
			try {
				mFile.Open(mFullPath, TOpenMode.READ);
			} catch (IOException e) {
				mFile = null;
				throw new WfException(e.toString());
			}
		}
	}

	@Override
	public void Close() {
		if (mFile != null) {
			try {
				mFile.Close();
			} catch (IOException e) {
			}
			// Close errors are ignored and the handle is always dropped, so Close can be called
			// repeatedly.
			mFile = null;
		}
	}

	@Override
	public String GetFullPath() {
		return mFullPath;
	}

	@Override
	public long GetModificationTimeOnLocalFileSystem() {
		return mModificationTimeOnLocalFileSystem;
	}

	@Override
	public int GetFileId() {
		return 0; // Not needed for Quality files
	}

	@Override
	public String GetRelativeName() {
		String relativeName = WeFiComCacheUtils.GetRelativeName(mFullPath);
		return relativeName;
	}

	@Override
	public boolean HasError() {
		return mErrorFlag;
	}

	@Override
	public void SetError(boolean isError) {
		mErrorFlag = isError;
	}


	////////////////////////////////////////////////////////////////////////////////
	// Essential API

	@Override
	public long GetServerTimeStamp() {
		return mServerTimestamp;
	}

	public int GetPid() {
		return mPid;
	}

	public WfQualityCacheRecord GetRecord(Bssid bssid)  throws WfException {
		WfQualityCacheRecord retVal;
		// Two steps: pick the only block that could hold the BSSID, then decrypt and search just
		// that block; a negative index means the BSSID sorts before every block, so it is absent.
		int blockIndex = FindBlockIndex(bssid);
		if (blockIndex < 0) {
			retVal = null;
		}
		else {
		try {
			retVal = FindInBlock(bssid, blockIndex);
		} catch (IndexOutOfBoundsException e) {
			// Out-of-range reads and I/O failures are both rethrown as WfException carrying the
			// original message.
			throw new WfException(e.toString());
		} catch (IOException e) {
			throw new WfException(e.toString());
		}
		}
		return retVal;
	}

	public int GetOrigMaxQ() {
		return mOrigMaxQ;
	}

	public int GetMaxQw() {
		return mMaxQw;
	}

	public int GetMaxQc() {
		return mMaxQc;
	}

	public int GetDefaultHw() {
		return mDefaultHw;
	}

	public int GetDefaultHc() {
		return mDefaultHc;
	}

	public int GetWiFiRssiScore() {
		return mWiFiRssiScore;
	}

	public int GetCellRssiScore() {
		return mCellRssiScore;
	}

	public int GetRoamingScore() {
		return mRoamingScore;
	}

	public ArrayList<WfTimeSlice> GetTimeSlices() {
		return mTimeSlices;
	}

	public ArrayList<WfQualityCacheRecord> GetAllRecords() throws WfException {
		ArrayList<WfQualityCacheRecord> lst = new ArrayList<WfQualityCacheRecord>();
		// Decrypts every block in index order and appends its records in stored order; any failure
		// aborts the whole call and discards the records gathered so far.
		int len = mBlockIndex.size();
		for (int blockIndex = 0; blockIndex < len; blockIndex ++) {
			try {
				int blockLen = DecryptBlock(blockIndex);
				AddAllBlockRecords(lst, blockLen);
			} catch (Exception e) {
				throw new WfException(e.toString());
			}
		}
		return lst;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Internally

	// blockLen is the deciphered block length in bytes
	private void AddAllBlockRecords(ArrayList<WfQualityCacheRecord> lst, int blockLen) throws IOException {
		// Integer division drops a trailing partial record; for example, 1000 plain bytes with a
		// 16-byte block header and 32-byte records give 984 / 32 = 30 records.
		int recordsInBlock = (blockLen - mBlockHeaderSize) / mRecordSize;
		for (int i = 0; i < recordsInBlock; i ++) {
			WfQualityCacheRecord record = WfQualityCacheRecord.Deserialize(mPlainBuffer, mBlockHeaderSize + mRecordSize * i, mRecordSize);
			lst.add(record);
		}
	}

	private WfQualityCacheFileReader(String fullFileName, WfCipherItf cipher, WfSecretKeySpecItf key) {
		mFullPath = fullFileName;
		mCipher = cipher;
		mKey = key;
	}

	private void Construct(FileMgrItf fileMgr) throws WfException {
		// The lists are created before loading, so the getters return empty lists even when the
		// header cannot be read.
		mBlockIndex = new ArrayList<Bssid>();
		mTimeSlices = new ArrayList<WfTimeSlice>();
		try {
			LoadFile(fileMgr);
		}
		catch (Exception e) {
			if (WfLog.mLevel >= 2) {
				WfLog.Warn(mModule, new StringBuilder("Error in ").append(WeFiComCacheUtils.GetRelativeName(mFullPath)).append(": ").append(e.toString()));
			}
			SetError(true);
		}
	}

	private void LoadFile(FileMgrItf fileMgr) throws WfException {
	try {

		// The timestamp comes from the file manager, not from the file contents, and is taken
		// before the file is opened.
		mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC(mFullPath);

		Open(fileMgr);
		Load();
	} catch (IOException e) {
		// The file is closed on any failure so an errored reader keeps no handle; the error is
		// rethrown with the path prefixed.
		Close();
		Throw(e.toString());
	} catch (WfException e) {
		Close();
		Throw(e.toString());
	}
	}

	private void Load() throws IOException, WfException {
		// This 4-byte length sizes both header buffers and fixes where the body starts.
		int cipherLength = mFile.ReadInt32();
		// Body starts after the length field, the header IV and the encrypted header
		mBodyOffset = cipherLength + 4 + IV_LENGTH;
		ReadOrThrow(mFile, mIv, 0, IV_LENGTH, "HeaderIV");
		byte[] ciphertext = AllocateByteArray(cipherLength);
		ReadOrThrow(mFile, ciphertext, 0, cipherLength, "Header");
		byte[] plaintext = AllocateByteArray(cipherLength);
		mCipher.Init(TCipherMode.CRM_DECRYPT, mKey, mIv, IV_LENGTH);
		// The decrypted length can differ from cipherLength, and header parsing is bounded by the
		// returned value.
		mHeaderLength = mCipher.DoFinal(ciphertext, 0, cipherLength, plaintext, 0, cipherLength);
		ParseHeader(plaintext);
	}

	private void ParseHeader(byte[] header) throws WfException {
		// Fields are parsed in header layout order, generic fields first; the buffers can only be
		// allocated afterwards because their size comes from the header.
		mParseOffset = 0;
		ParseGenericHeaderFields(header);
		ParseQualityCacheSpecificHeaderFields(header);

		AllocateDecryptionBuffer();
	}

	private void ParseGenericHeaderFields(byte[] header) throws WfException {
		mServerTimestamp = ParseInt64(header);
		mPid =ParseInt32(header);
		mRecordSize =ParseInt32(header);
		mIndexItemSize =ParseInt32(header);
		mNumBlocks =ParseInt32(header);
		mEncryptedBlockSize =ParseInt32(header);
		mEncryptedRemainerBlockSize =ParseInt32(header);
		mBlockHeaderSize =ParseInt32(header);
		// Each index entry is a 6-byte BSSID followed by filler up to mIndexItemSize, which is
		// skipped byte by byte; with an item size of 6 or less nothing is skipped.
		int spareIndexBytes = mIndexItemSize - 6;
		for (int i = 0; i < mNumBlocks; i ++) {
			Bssid bssid = ParseBssid(header);
			mBlockIndex.add(bssid);
			for (int j = 0; j < spareIndexBytes; j ++) {
				 ParseInt8(header);
			}
		}
	}

	private void ParseQualityCacheSpecificHeaderFields(byte[] header) throws WfException {
		mOrigMaxQ =ParseInt32(header);
		mMaxQw =ParseInt32(header);
		mMaxQc =ParseInt32(header);
		mDefaultHw =ParseInt32(header);
		mDefaultHc =ParseInt32(header);
		mWiFiRssiScore =ParseInt8(header);
		mCellRssiScore =ParseInt8(header);
		mRoamingScore =ParseInt8(header);
		// The count and each hour and minute are single unsigned bytes, so there can be at most
		// 255 slices.
		int numTimeSlices =ParseInt8(header);
		mTimeSlices.clear();
		for (int i = 0; i < numTimeSlices; i ++) {
			int hours =ParseInt8(header);
			int minutes =ParseInt8(header);
			mTimeSlices.add(WfTimeSlice.GetInstance(hours, minutes));
		}
		
	}

	private long ParseInt64(byte[] b) throws WfException {
		VerifyHeaderBytes(8);
		// Big-endian: the first byte is the most significant, and masking with 0xff stops negative
		// bytes from sign-extending.
		long val =  (((long)b[mParseOffset ++] & 0xff) << 56) |
		(((long)b[mParseOffset ++] & 0xff) << 48) |
		(((long)b[mParseOffset ++] & 0xff) << 40) |
		(((long)b[mParseOffset ++] & 0xff) << 32) |
		(((long)b[mParseOffset ++] & 0xff) << 24) |
		(((long)b[mParseOffset ++] & 0xff) << 16) |
		(((long)b[mParseOffset ++] & 0xff) << 8) |
		(((long)b[mParseOffset ++] & 0xff) << 0);
		return val;
		}

	private int ParseInt32(byte[] b) throws WfException {
		VerifyHeaderBytes(4);
		// Big-endian like ParseInt64; for example, bytes 00 00 01 02 give 258.
		int val =  (((int)b[mParseOffset ++] & 0xff) << 24) |
		(((int)b[mParseOffset ++] & 0xff) << 16) |
		(((int)b[mParseOffset ++] & 0xff) << 8) |
		(((int)b[mParseOffset ++] & 0xff) << 0);
		return val;
	}

	private int ParseInt8(byte[] b) throws WfException {
		VerifyHeaderBytes(1);
		// Unsigned, so the result is between 0 and 255.
		int val = ((int)b[mParseOffset ++] & 0xff);
		return val;
	}

	private Bssid ParseBssid(byte[] b) throws WfException {
		VerifyHeaderBytes(6);
		Bssid bssid = new Bssid(b, mParseOffset, 6);
		mParseOffset += 6;
		return bssid;
	}

	private void VerifyHeaderBytes(int numBytes) throws WfException {
		// Checked against the decrypted length, so a header that ends mid-field throws instead of
		// reading bytes past the decrypted data.
		if (mHeaderLength - mParseOffset < numBytes) {
			throw new WfException("Corrupted quality file: Header size is smaller than expected");
		}
	}

	private void ReadOrThrow(WfRandomAccessFile f, byte[] buf, int offset, int numBytes, String what) throws IndexOutOfBoundsException, IOException, WfException {
		int n = f.Read(buf, offset, numBytes);
		// A short read, including one that hits the end of the file, becomes a WfException naming
		// the section that was being read.
		if (n != numBytes) {
			Throw("Could not read " + what + ": Expected " + numBytes + " bytes, but got " + n);
		}
	}

	private void Throw(String msg) throws WfException {
		StringBuilder sb = new StringBuilder(mFullPath);
		sb.append(": ").append(msg);
		throw new WfException(sb.toString());
	}

	private byte[] AllocateByteArray(int size) {
		byte[] buffer = new byte[size]; // Allocate and zero
		return buffer;
	}

	private int FindBlockIndex(Bssid bssid) {
		// Binary search the requested BSSID, we may get lucky and find it,
		// but we are interested on this search in the BlockIndex where it may be
		int retVal = -1;
		// Looks for the block whose first BSSID is at or below the target while the next block's
		// first BSSID is above it. For example, with block firsts A, M, T and target P, mid 1
		// holds M, P is below T, so the result is 1. The last block has no upper bound, and an
		// empty index or a target below A returns -1.
		int highest = mBlockIndex.size() - 1;
		int low = 0, high = highest;
		while (low <= high) {
			int mid = (low + high) / 2;
			Bssid firstInBlock = mBlockIndex.get(mid);
			if (bssid.Compare(firstInBlock) < 0) {
				high = mid - 1;
			}
			else if (mid >= highest) {
				retVal = mid;
				break;
			}
			else if (bssid.Compare(mBlockIndex.get(mid + 1)) < 0) {
				retVal = mid;
				break;
			}
			else {
				low = mid + 1;
			}
		}
		return retVal;
	}

	private WfQualityCacheRecord FindInBlock(Bssid bssid, int blockIndex) throws WfException, IndexOutOfBoundsException, IOException {
		WfQualityCacheRecord retVal;
		int blockLen = DecryptBlock(blockIndex);
		retVal = SearchInBlock(bssid, blockLen);
		return retVal;
	}

	// Length of the current encrypted block, which may be smaller if we are at the last block
	private int EncryptedBlockLength(int blockIndex) {
		int result = mEncryptedBlockSize;
		// A remainder size of 0 means the last block is full size.
		if ( (blockIndex == mNumBlocks - 1) && (mEncryptedRemainerBlockSize > 0) ) {
			// We read the part of last block only if there is a remaining block
			result = mEncryptedRemainerBlockSize;
		}
		return result;
	}

	// Decrypts the given block into mPlainBuffer.
	// Returns the result length in bytes.
	private int DecryptBlock(int blockIndex) throws IndexOutOfBoundsException, IOException, WfException {
		// Seek, IV read, block read and cipher init must run in this order, because each block's
		// IV is stored just before its ciphertext and the cipher is re-initialised for every
		// block.
		int blockOffset = BlockOffset(blockIndex);
		mFile.Seek(blockOffset);
		ReadOrThrow(mFile, mIv, 0, IV_LENGTH, "Block IV");
		int blockSize = EncryptedBlockLength(blockIndex);
		ReadOrThrow(mFile, mDecryptBuffer, 0, blockSize, "Block");
		mCipher.Init(TCipherMode.CRM_DECRYPT, mKey, mIv, IV_LENGTH);
		int plainLen = mCipher.DoFinal(mDecryptBuffer, 0, blockSize, mPlainBuffer, 0, blockSize);
		return plainLen;
	}

	// Returns the offset at which block component for the given index starts
	private int BlockOffset(int blockIndex) {
		// Every block slot before the requested one is counted at full size plus its IV, so only
		// the last block can be shorter; for example, body offset 116 and block size 4096 place
		// block 2 at 116 + 4112 * 2 = 8340.
		int offset = mBodyOffset + (mEncryptedBlockSize + IV_LENGTH) * blockIndex;
		return offset;
	}

	// Searches for the given quality record in the block. Returns null if not found
	private WfQualityCacheRecord SearchInBlock(Bssid bssid, int blockSize) throws IOException {
		// We operate directly on mPlainBuffer, which is the set of deciphered bytes of a block
		WfQualityCacheRecord retVal = null;
		// Records are searched as sorted by their leading 6-byte BSSID, which is compared in place
		// against mPlainBuffer; only a matching record is deserialized.
		int recordsInBlock = ((blockSize - mBlockHeaderSize) / mRecordSize);
		int low = 0, high = recordsInBlock - 1;
		while (low <= high) {
			int mid = (low + high) / 2;
			// We read in-place, without allocations and manage the index over mPlainBuffer
			int recordIndex = mBlockHeaderSize + mRecordSize * mid;
			int comp = bssid.Compare(mPlainBuffer, recordIndex, 6);
			if (comp == 0) {
				retVal = WfQualityCacheRecord.Deserialize(mPlainBuffer, recordIndex, mRecordSize);
				break;
			}
			if (comp < 0) {
				high = mid - 1;
			}
			else {
				low = mid + 1;
			}
		}
		return retVal;
	}

	private void AllocateDecryptionBuffer() {
		// Allocated once at the full block size; the last block, when shorter, reuses the same
		// buffers.
		mDecryptBuffer = AllocateByteArray(mEncryptedBlockSize);
		mPlainBuffer = AllocateByteArray(mEncryptedBlockSize);
	}

}
