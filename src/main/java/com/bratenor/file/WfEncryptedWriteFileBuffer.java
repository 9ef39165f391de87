package com.bratenor.file;

import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Buffer binary data to be written to file 
 * 
 *
 */
public class WfEncryptedWriteFileBuffer extends WfWriteFileBuffer
{
	/**
	 * This is the size of the mIv array. ConstructMe rejects longer keys.
	 */
	static final int MAX_IV_LEN = 64;

	/**
	 * The IV of AES/CBC is one 16-byte block, whatever the key length
	 */
	static final int AES_IV_LEN = 16;
	
	/** 
	 * Create EncryptedWriteFileBuffer instance
	 * The IV is not provided by the caller; it is generated on Replace
	 * and written at the start of the file
	 * @param fileMgr File Manager instance
	 * @param transformation String defining type of encryption like "AES/CBC/PKCS5Padding"
	 * @param secretKey An array of bytes containing the secret key
	 * @param secretKeyLength Length of secret key in bytes
	 * @return EncryptedWriteFileBuffer instance
	 * @throws WfException 
	 */
	public static WfEncryptedWriteFileBuffer Create(FileMgrItf fileMgr, String transformation, byte[] secretKey, int secretKeyLength) throws WfException
	{
		WfEncryptedWriteFileBuffer self = new WfEncryptedWriteFileBuffer();
		self.ConstructMe(fileMgr, transformation, secretKey, secretKeyLength);
		return self;
	}

	
	/**
	 * The data is encrypted and written only on Close. Flush therefore keeps everything in memory
	 * by doubling the buffer.
	 */
	@Override
	public void Flush() throws IOException
	{
		// Data is only encrypted and written on Close, so grow the buffer instead
		if(mBytesInBuffer > 0)
		{
			ReallocateBuffer();
		}
	}
	
	// shall not be called
	@Override
	public void OpenEx(String filename, TOpenPos pos) throws IOException
	{
		// Appending is refused; only Replace is supported. This is because the IV and a single
		// DoFinal must cover the whole file.
		throw new IOException("Encrypted file cannot be opened without deletion. Use Replace instead");
	}

	@Override
	public void Replace(String filename) throws IOException
	{
		//	Generate initial vector (IV)
		InitIv();
		
		try
		{
			// Init takes an array that holds exactly the IV; mIv is MAX_IV_LEN long.
			mCipher.Init(TCipherMode.CRM_ENCRYPT, mSecretKeySpec, Arrays.copyOf(mIv, mIvLen), mIvLen);
		}
		catch (WfException e)
		{
			throw new IOException(e.toString());
		}

		super.Replace(filename);
		//	Write IV to file
		Add(mIv, 0, mIvLen);
	}

	@Override
	public void Close() throws IOException
	{
		// Encrypt pending data
		String exceptionBeforeClose = null;
		int cipherLen = 0;
		try
		{
			// This encrypts in place after the IV. The output capacity includes the extra
			// mBlockLen bytes from AllocateNewBuffer, which leaves room for padding.
			cipherLen = mCipher.DoFinal(mBuf, mIvLen, mBytesInBuffer - mIvLen, mBuf, mIvLen, mBufSize - mIvLen + mBlockLen);
		}
		catch (WfException e)
		{
			// Collect the exception but close the file before throwing further
			exceptionBeforeClose = e.toString();
		}
		if(exceptionBeforeClose == null)
		{
			try
			{
				// The layout written is the IV followed by the ciphertext.
				// WfEncryptedReadFileBuffer.Open expects exactly this.
				mFile.Write(mBuf, 0, mIvLen + cipherLen);
			}
			catch (IOException e)
			{
				// Collect the exception but close the file before throwing further
				exceptionBeforeClose = e.toString();
			}
		}
		// The file is always closed, even after a failure. The first error is then rethrown as
		// IOException.
		mFile.Close();
		if(exceptionBeforeClose != null)
			throw new IOException(exceptionBeforeClose);
	}

	
	protected WfEncryptedWriteFileBuffer()
	{
	}

	protected void ConstructMe(FileMgrItf fileMgr, String transformation, byte[] secretKey, int secretKeyLength) throws WfException
	{
		// Call parents c'tor
        super.Construct(fileMgr);
		
        WfEncFactoryItf encFactory = WfEncGlobals.GetFactory();

        //Extract the algorithm name from transformation
        String algorithm = transformation;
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
        
        if(secretKeyLength > MAX_IV_LEN)
        {
        	throw new WfException("Key is too long. Not supported yet.");
        }
		mBlockLen = secretKeyLength;
		mIvLen = AES_IV_LEN;
        mSecretKeySpec = encFactory.CreateSecretKeySpec(secretKey, 0, secretKeyLength, algorithm);
        mCipher = encFactory.CreateCipher(transformation);
	}

	@Override
	protected void AllocateBuffer(int size)
	{
		byte[] buf = AllocateNewBuffer(size); 
		SetBuffer(buf, size);
	}

	private void ReallocateBuffer()
	{
		// Example: a 100-byte buffer with a 16-byte block becomes 200 usable bytes plus 16 spare.
		// Only the mBytesInBuffer bytes in use are copied.
		int newSize = mBufSize * 2;
		byte[] newBuf = AllocateNewBuffer(newSize);
		for(int i = 0; i < mBytesInBuffer; ++i)
		{
			newBuf[i] = mBuf[i];
		}
		SetBuffer(newBuf, newSize);
	}

	private byte[] AllocateNewBuffer(int size)
	{
		// Add some size to leave space for collecting encrypted block
		byte[] buf = new byte[mBlockLen + size];
		return buf;
	}


	private void InitIv()
	{
		// A random IV, new for each file
		new SecureRandom().nextBytes(mIv);
	}


	private	int	mBlockLen;
	private int mIvLen;
	private byte[] mIv = new byte[MAX_IV_LEN];
	private WfSecretKeySpecItf	mSecretKeySpec;
	private WfCipherItf mCipher;
}
