package com.bratenor.enc;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * A block cipher, created by WfEncFactoryItf.CreateCipher
 */
public interface WfCipherItf extends WfUnknownItf
{
	/**
	 * Initialize the cipher; iv may be null
	 */
	void Init(TCipherMode mode, WfSecretKeySpecItf key, byte[] iv, int ivLength) throws WfException;

	/**
	 * Process a part of the data
	 * @return number of bytes written to output
	 */
	int Update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset, int outputMaxLen) throws WfException;

	/**
	 * Process the last part of the data, with padding
	 * @return number of bytes written to output
	 */
	int DoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset, int outputMaxLen) throws WfException;

	/**
	 * Copy the IV into ivBuf
	 * @return number of bytes copied, 0 when there is no IV, -1 when ivMaxLength is too small
	 */
	int GetIv(byte[] ivBuf, int ivBufOffset, int ivMaxLength);

	/**
	 * @return the output buffer length needed for inputLen more bytes
	 */
	int GetOutputSize(int inputLen) throws WfException;
}
