package com.bratenor.enc;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * Factory for encryption objects
 * 
 *
 */
public interface  WfEncFactoryItf extends WfUnknownItf
{
	/**
	 * Create a cipher object
	 * @param transformation
	 * @return
	 * @throws WfException
	 */
	WfCipherItf	CreateCipher(String transformation) throws WfException;

	/**
	 * Create a secret key object
	 * @param key
	 * @param keyOffset
	 * @param keyLen
	 * @param algorithm
	 * @return
	 * @throws WfException
	 */
	WfSecretKeySpecItf	CreateSecretKeySpec(byte[] key, int keyOffset, int keyLen, String algorithm) throws WfException;
}
