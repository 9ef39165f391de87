/*
 * Collects public-cache records and writes them as one encrypted file in Dump. Records are sorted
 * by BSSID and split into blocks of at most NUM_RECORDS_PER_BLOCK records, and the expected
 * encrypted sizes are computed before anything is written. The output is a plain 4-byte header
 * length, the AES-CBC encrypted header holding the layout parameters and an index of each block's
 * first BSSID, each encrypted block, and finally an 8-byte CRC32 of every byte written before it.
 * Each encrypted section is preceded by its own IV, which the size fields do not count. All Add
 * calls must come before Dump.
 */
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

public class WfPublicCacheFileCreator implements WfUnknownItf
{

	//////////////////////////////////////////////////////////// Consts
	private static int ENCRYPTION_UNIT = 16;	//Algorithm uses cipher block of 16 bytes. Data will be padded to match
	private static int INDEX_ITEM_SIZE = 6;	//6 bytes per item in index
	private static int ENCRYPTED_BLOCK_SIZE = 4096;	//4k
	private static int BLOCK_HEADER_SIZE = 0;	//OPTIONAL
	/**
	 * The minus one keeps a full block at 4096 bytes after padding: 4095 / 8 = 511 records take
	 * 4088 bytes, which pad to 4096, whereas 512 records (4096 bytes) would pad to 4112.
	 */
	private static int PLACE_FOR_RECORDS = ENCRYPTED_BLOCK_SIZE - BLOCK_HEADER_SIZE - 1;
	/**
	 * Filled on the first GetInstance and then shared by all instances.
	 */
	private static int RECORD_SIZE = 0;			//will be initialized in first creation
	private static int NUM_RECORDS_PER_BLOCK = 0;	
	
	
	//////////////////////////////////////////////////////////// Properties
	private ArrayList<WfPublicCacheBssidRecord> mRecords;
	private WfPublicCacheBssidRecordComparator mComparator;
	private int mPid;
	private int mNumberOfBlocks;
	/**
	 * Encrypted size of a partial last block, or 0 when the last block is full.
	 */
	private int mRemainderBlockSize;
	/**
	 * Encrypted header length without its IV; it is written in the clear ahead of the header so a
	 * reader knows how much to decrypt.
	 */
	private int mEncryptedHeaderSize;
	private OutputStream mOutputStream;
	private Cipher mCipher;
	private SecretKeySpec mKey;
	private CRC32 mCrc;

	
	//////////////////////////////////////////////////////////// GetInstance
	static public WfPublicCacheFileCreator GetInstance(int pid) throws NoSuchAlgorithmException, NoSuchPaddingException  
	{
		if (RECORD_SIZE == 0)
		{
			RECORD_SIZE = WfPublicCacheBssidRecord.GetSerializationSize();
			NUM_RECORDS_PER_BLOCK = PLACE_FOR_RECORDS / RECORD_SIZE; 
		}
		WfPublicCacheFileCreator self = new WfPublicCacheFileCreator(pid);
		self.Construct();
		return self;
	}
	
	
	//////////////////////////////////////////////////////////// Add
	public void Add(WfPublicCacheBssidRecord x)
	{
		// Records may arrive in any order; Dump sorts them.
		mRecords.add(x);
	}
	
	
	//////////////////////////////////////////////////////////// Dump
	public void Dump(OutputStream x) throws IOException 
	{
		mOutputStream = x;
		
		// Sorting must precede Calculate and the header, since the index lists the first BSSID of
		// each block in sorted order.
		Sort();
		Calculate();
		// Cleared on each Dump so the trailing CRC covers only this file's bytes.
		ResetCrc();
		WritePreHeaderFields();
		WriteHeader();
		WriteBody();
		WriteCrc();
	}	//Dump

	
	
	////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////// WfPublicCacheFileCreator - Constructor
	private WfPublicCacheFileCreator(int pid) 
	{
		mPid = pid;
	}

	
	////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////// Construct
	private void Construct() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		CreateRecords();
		CreateCipher();
		CreateSecretKey();
		CreateCrc();
	}	//Construct


	//////////////////////////////////////////////////////////// CreateRecords
	private void CreateRecords()
	{
		mRecords = new ArrayList<WfPublicCacheBssidRecord>(100);
		mComparator = WfPublicCacheBssidRecordComparator.Create();
	}	//CreateRecords
	
	
	//////////////////////////////////////////////////////////// CreateCipher
	private void CreateCipher() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	}	//CreateCipher

	
	//////////////////////////////////////////////////////////// CreateSecretKey
	private void CreateSecretKey()
	{
		byte raw[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,   // 16 bytes AES key
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}; 
		mKey = new SecretKeySpec(raw, "AES");
	}	//CreateSecretKey
	
	
	////////////////////////////////////////////////////////// CreateCrc
	private void CreateCrc()
	{
		mCrc = new CRC32();
	}	//CreateCrc
	
	
	////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////// WritePreHeaderFields
	private void WritePreHeaderFields() throws IOException 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream s = new DataOutputStream(baos);
		// Written through AddOutput, so these four bytes count in the CRC but are not encrypted.
		s.writeInt(mEncryptedHeaderSize);
		byte[] x = baos.toByteArray();
		AddOutput(x);
	}	//WritePreHeaderFields
	
	
	//////////////////////////////////////////////////////////// WriteHeader
	private void WriteHeader() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(mEncryptedHeaderSize);
		DataOutputStream s = new DataOutputStream(baos);
		//writing the various header fields into a byte array
		s.writeLong(System.currentTimeMillis());
		s.writeInt(mPid);
		s.writeInt(RECORD_SIZE);
		s.writeInt(INDEX_ITEM_SIZE);
		s.writeInt(mNumberOfBlocks);
		s.writeInt(ENCRYPTED_BLOCK_SIZE);
		s.writeInt(mRemainderBlockSize);
		s.writeInt(BLOCK_HEADER_SIZE);
		AppendIndex(s);

		//encrypt the above written header into file
		byte[] x = baos.toByteArray();
		int actualEncryptedLen = Encrypt(x);
		if (actualEncryptedLen != mEncryptedHeaderSize) throw new IOException("WeFi: Encrypted header size different than expected");
	}	// WriteHeader
	
	
	//////////////////////////////////////////////////////////// AppendIndex
	private void AppendIndex(DataOutputStream s) throws IOException
	{
		int count = mRecords.size();
		// Steps one block at a time, so it emits exactly mNumberOfBlocks entries: for 1000
		// records, i = 0 and 511.
		for (int i=0; i<count; i += NUM_RECORDS_PER_BLOCK)
		{
			//each block starts with a FIXED size Bssid
			WfPublicCacheBssidRecord record = mRecords.get(i);
			byte[] bssid = record.GetBssid();
			// Writes the whole array, so each BSSID must be exactly 6 bytes to match
			// INDEX_ITEM_SIZE.
			s.write(bssid);
		}
	}	// AppendIndex
	
	
	//////////////////////////////////////////////////////////// WriteBody
	private void WriteBody() throws IOException 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(ENCRYPTED_BLOCK_SIZE);
		DataOutputStream s = new DataOutputStream(baos);
		int numRecords = mRecords.size();
		int endIdx;
		for (int startIdx=0;; startIdx = endIdx)
		{
			// Clears the reused buffer so each block's plaintext starts empty.
			baos.reset();
			endIdx = startIdx + NUM_RECORDS_PER_BLOCK;
			// Example with 1022 records: the first pass covers 0-511, the second 511-1022 and ends
			// as the last, full block. With no records the single pass yields an empty block that
			// encrypts to 16 bytes against an expected 4096, so Dump throws; at least one record
			// is required.
			boolean lastBlock = endIdx >= numRecords;
			if (lastBlock) endIdx = numRecords;
			FillBlock(s, startIdx, endIdx);
			WriteBlock(baos, startIdx, lastBlock);
			if (lastBlock) break;
		}
		
	}	// WriteBody
	
	
	//////////////////////////////////////////////////////////// FillBlock
	private void FillBlock(DataOutputStream s, int startIdx, int endIdx) throws IOException
	{
		AddBlockHeader(s, startIdx, endIdx);	//optional. Currently does nothing

		int recordSize = WfPublicCacheBssidRecord.GetSerializationSize();
		byte[] b = new byte[recordSize];
		for (int i=startIdx; i<endIdx; ++i)
		{
			WfPublicCacheBssidRecord x = mRecords.get(i);
			x.Serialize(b,0, recordSize);
			s.write(b);
		}
	}	// FillBlock
	
	
	//////////////////////////////////////////////////////////// AddBlockHeader
	private void AddBlockHeader(DataOutputStream s, int startIdx, int endIdx) throws IOException
	{
		if (0 != BLOCK_HEADER_SIZE) throw new IOException("Block Header Size specified as not zero. Have you forgot to add the header?");
	}	//AddBlockHeader
	
	
	//////////////////////////////////////////////////////////// WriteBlock
	private void WriteBlock(ByteArrayOutputStream baos, int lastStartIdx, boolean isLastBlock) throws IOException
	{
		byte[] x = baos.toByteArray();
		int actualEncryptedLen = Encrypt(x);
		int expectedLen = ENCRYPTED_BLOCK_SIZE;	//all blocks of full size but last, if any
		// A last block that is exactly full keeps the full-size expectation because
		// mRemainderBlockSize is then 0.
		if (isLastBlock && mRemainderBlockSize > 0) expectedLen = mRemainderBlockSize;
		if (actualEncryptedLen != expectedLen)
		{
			StringBuilder msg = new StringBuilder("Actual block size different than expected: expected=");
			msg.append(" expected=").append(expectedLen);
			msg.append(",encrypted=").append(actualEncryptedLen);
			msg.append(",block=").append(lastStartIdx);
			msg.append(",numBlocks=").append(mNumberOfBlocks);
			msg.append(",lsLast=").append(isLastBlock);
			msg.append(",remainder=").append(mRemainderBlockSize);
			msg.append(",numRecords=").append(mRecords.size());
			msg.append(",headerSize=").append(mEncryptedHeaderSize);
			
			throw new IOException(msg.toString());
		}
	}	//WriteBlock


	//////////////////////////////////////////////////////////// Sort
	private void Sort()
	{
		Collections.sort(mRecords, mComparator);
	}	//Sort

	
	//////////////////////////////////////////////////////////// Calculate
	private void Calculate()
	{
		// Example: 1000 records give 1000 / 511 = 1 full block plus 489 left over, so 2 blocks;
		// the last holds 3912 plain bytes, which pad to 3920. The index is 12 bytes and the header
		// 48, which encrypts to 64.
		mNumberOfBlocks = mRecords.size() / NUM_RECORDS_PER_BLOCK;
		int numOfItemsInLastBlock = mRecords.size() % NUM_RECORDS_PER_BLOCK;
		if (0 == numOfItemsInLastBlock) mRemainderBlockSize = 0; 
		else
		{
			++mNumberOfBlocks;
			int lastBlockPlainSize = BLOCK_HEADER_SIZE + (RECORD_SIZE * numOfItemsInLastBlock);
			mRemainderBlockSize = EncryptedSize(lastBlockPlainSize);
		}
		
		int indexSize = mNumberOfBlocks * INDEX_ITEM_SIZE;
		int headerSize = indexSize + 8 + 4 + 4 + 4 + 4 + 4 + 4 + 4;	//8=timestamp; 7 ints of header fields
		mEncryptedHeaderSize = EncryptedSize(headerSize);
	}	//Calculate
	
	
	//////////////////////////////////////////////////////////// EncryptedSize
	static private int EncryptedSize(int plainSize)
	{
		//padding always adds at least one byte, so a full unit is added when already aligned
		int remainder = plainSize % ENCRYPTION_UNIT;
		// Example: 48 bytes become 64 and 3912 become 3920; PKCS5 adds 1 to 16 bytes.
		if (remainder == 0) return (ENCRYPTION_UNIT + plainSize);
		int encryptedSize = ENCRYPTION_UNIT - remainder + plainSize;
		return encryptedSize;
	}	//EncryptedSize
	
	
	//////////////////////////////////////////////////////////// Encrypt
	private int Encrypt(byte[] x) throws IOException
	{
		try
		{
			// Re-initialising for each section gives it its own IV, which is written in the clear
			// before the ciphertext so that section can be decrypted on its own.
			mCipher.init(Cipher.ENCRYPT_MODE, mKey);
			byte[] IV = mCipher.getIV();
			AddOutput(IV);
			byte[] y = mCipher.doFinal(x);
			AddOutput(y);
			// Only the ciphertext length is returned, and the callers check it against the sizes
			// from Calculate.
			return y.length;
		}
		catch (InvalidKeyException e)
		{
			throw new IOException(e);
		}
		catch (IllegalBlockSizeException e) 
		{
			throw new IOException(e);
		}
		catch (BadPaddingException e) 
		{
			throw new IOException(e);
		}
		
	}	//Encrypt
	
	
	//////////////////////////////////////////////////////////// AddOutput
	private void AddOutput(byte[] x) throws IOException
	{
		// Every byte written through here feeds the CRC; only WriteCrc bypasses it.
		mCrc.update(x);
		mOutputStream.write(x);
	}	// AddOutput
	
	
	//////////////////////////////////////////////////////////// ResetCrc
	private void ResetCrc()
	{
		mCrc.reset();
	}	//ResetCrc

	
	//////////////////////////////////////////////////////////// WriteCrc
	private void WriteCrc() throws IOException
	{
		// The 32-bit CRC32 value is written as an 8-byte long and covers everything written since
		// ResetCrc.
		DataOutputStream s = new DataOutputStream(mOutputStream);
		long crc = mCrc.getValue();
		s.writeLong(crc);
	}	//WriteCrc

}	// WfPublicCacheFileCreator
