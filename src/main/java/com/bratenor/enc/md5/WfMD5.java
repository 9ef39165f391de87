/*
 * Wraps one MessageDigest for MD5. Create looks the algorithm up and turns any lookup failure into
 * a WfException, and calcMD5 hashes a byte range into the caller's buffer. The digest resets after
 * each calcMD5, so one instance serves many calls, but never two threads at once.
 */
package com.bratenor.enc.md5;

import com.bratenor.xcpt.WfException;

import java.security.MessageDigest;

/**
 * MD5 digest of a byte range
 */
public class WfMD5
{
	public static final int DIGEST_LEN = 16;

	public static WfMD5 Create() throws WfException
	{
		MessageDigest md;
		try
		{
			md = MessageDigest.getInstance("MD5");
		}
		catch (Exception e)
		{
			throw new WfException(e.toString());
		}
		return new WfMD5(md);
	}

	/**
	 * Writes the 16 byte digest of in[inOffset .. inOffset+inLen) to out at outOffset.
	 */
	public void calcMD5(byte[] in, int inOffset, int inLen, byte[] out, int outOffset) throws WfException
	{
		mDigest.update(in, inOffset, inLen);
		try
		{
			// out needs DIGEST_LEN free bytes from outOffset; too little room ends in an exception
			// rethrown as WfException.
			mDigest.digest(out, outOffset, DIGEST_LEN);
		}
		catch (Exception e)
		{
			throw new WfException(e.toString());
		}
	}

	private WfMD5(MessageDigest md)
	{
		mDigest = md;
	}

	private MessageDigest mDigest;
}
