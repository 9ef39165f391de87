package com.bratenor.file;

import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

/**
 * Buffers binary data to be read from a file
 * 
 *
 */
public class WfEncryptedReadFileBuffer extends WfReadFileBuffer
{
	/**
	 * Create EncryptedReadFileBuffer instance. The IV is not taken as a parameter;
	 * it is read from the start of the file on Open
	 * @param fileMgr File Manager instance
	 * @param transformation String defining type of encryption like "AES/CBC/PKCS5Padding"
	 * @param secretKey An array of bytes containing the secret key
	 * @param secretKeyLength Length of secret key in bytes
	 * @return EncryptedReadFileBuffer instance
	 * @throws WfException 
	 */
	public static WfEncryptedReadFileBuffer Create(FileMgrItf fileMgr, String transformation, byte[] secretKey, int secretKeyLength) throws WfException
	{
		WfEncryptedReadFileBuffer self = new WfEncryptedReadFileBuffer();
		self.ConstructMe(fileMgr, transformation, secretKey, secretKeyLength);
		return self;
	}

	
	@Override
	public void Open(String filename) throws IOException
	{
		// The file starts with the IV, one AES block long, as WfEncryptedWriteFileBuffer writes it.
		super.Open(filename);
		// Take IV
		int ivLength = WfEncryptedWriteFileBuffer.AES_IV_LEN;
		byte[] iv = new byte[ivLength];
		int numRead = mFile.Read(iv, 0, ivLength);
		// A file shorter than the IV fails here, before the cipher is initialised.
		if(numRead != ivLength)
		{
			throw new IOException("Failed to read IV from file");
		}
		try
		{
			mCipher.Init(TCipherMode.CRM_DECRYPT, mSecretKeySpec, iv, ivLength);
		}
		catch (WfException e)
		{
			throw new IOException(e.toString());
		}
	}


	protected WfEncryptedReadFileBuffer()
	{
	}

	protected void ConstructMe(FileMgrItf fileMgr, String transformation, byte[] secretKey, int secretKeyLength) throws WfException
	{
		// Call parents c'tor
        super.Construct(fileMgr);
		
        WfEncFactoryItf encFactory = WfEncGlobals.GetFactory();

        //Extract the algorithm name from transformation
        String algorithm = transformation;
        // The algorithm is the part before the first '/', for example "AES" from
        // "AES/CBC/PKCS5Padding". With no slash, the whole string is used.
        int slash = transformation.indexOf('/');
        if(slash >= 0)
        {
        	algorithm = transformation.substring(0, slash);
        }
        
        // Limit supported transformations
        if(!transformation.equals("AES/CBC/PKCS5Padding"))
        {
        	throw new WfException("File transformation \"" + transformation + "\" is not yet supported");
        }
        
		// The block length is taken to be the key length. ReadAtLeast sizes its file reads by this
		// value.
		mBlockLen = secretKeyLength;
		
        mSecretKeySpec = encFactory.CreateSecretKeySpec(secretKey, 0, secretKeyLength, algorithm);
        mCipher = encFactory.CreateCipher(transformation);
	}

	
	// virtual implementation
	@Override
	protected byte[] AllocateBuffer()
	{
		byte[] buf = null;
		try
		{
			// The buffer is sized to the whole file because the entire file is decrypted in one
			// DoFinal. If GetSize fails, null is returned.
			mBufSize = mFile.GetSize();
		}
		catch (IOException e)
		{
			return buf;
		}
		buf = new byte[mBufSize];
		return buf;
	}
			
	// virtual implementation
	@Override
	protected int ReadAtLeast(int numRequired) throws IOException
	{
		int numUnread = mBytesInBuffer - mCurr;
		if(numUnread < numRequired)
		{	// Not enough bytes in buffer 
			// Once the buffer holds decrypted data, the file is never read again. Reaching the end
			// of that data sets mEof.
			if(mBytesInBuffer > 0)
			{   		// We have some bytes but not enough bytes to complete desired number of bytes (cipher block is bigger than desired length)
				if(numRequired > 0 && numUnread == 0)
					mEof = true;  // Stream has ended
			}
			else
			{	// Read from file first
				// Construct full block of bytes
				// Number of bytes in last block 
				int remainder = numRequired % mBlockLen;
				int readFromFile = mBlockLen + numRequired - remainder;
				super.ReadAtLeast(readFromFile);

				// Decrypt entire read buffer in place
				int plainLen;
				try
				{
					// Decryption is done in place over every byte loaded so far. After this,
					// mBytesInBuffer counts plaintext, and the padding is already removed.
					plainLen = mCipher.DoFinal(mBuf, 0, mBytesInBuffer, mBuf, 0, mBufSize);
				}
				catch (WfException e)
				{
					throw new IOException(e.toString());
				}
				mBytesInBuffer = plainLen;
				numUnread = plainLen;
			}
		}
		return numUnread;
	}
	
	private int	mBlockLen;
	private WfSecretKeySpecItf	mSecretKeySpec;
	private WfCipherItf mCipher;
}
