/*
 * Wraps a javax.crypto Cipher behind WfCipherItf and turns provider exceptions into WfException
 * carrying the original exception's text. getInstance creates the Cipher for a transformation
 * string. Init must run before Update, DoFinal or GetIv, because it picks encryption or
 * decryption, derives the key algorithm from the transformation and supplies the optional IV.
 * Update and DoFinal write into the caller's output array at the given offset and return the
 * number of bytes written.
 */
package com.bratenor.cross.factories.enc;

import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.xcpt.WfException;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WfCipher implements WfCipherItf
{

    public static WfCipher getInstance(String transformation) throws WfException
    {
        Cipher c;
        try
        {
            c = Cipher.getInstance(transformation);
        }
        catch (Throwable t)
        {
            // Catching Throwable means that even errors raised during provider lookup reach
            // callers as WfException.
            throw new WfException(t.toString());
        }
        WfCipher ret = new WfCipher(c);
        return ret;
    }

    private Cipher mCipher;

    private WfCipher(Cipher cipher)
    {
        mCipher = cipher;
    }

    @Override
    public int DoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset, int outputMaxLen) throws WfException
    {
        int ret;
        try
        {
            ret = mCipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
        }
        catch (Exception e)
        {
            throw new WfException(e.toString());
        }
        return ret;
    }

    @Override
    public int GetIv(byte[] ivBuf, int ivBufOffset, int ivMaxLength)
    {
        int ret;
        // Copies the IV the cipher holds, including one it generated when initialised for
        // encryption without an IV, into ivBuf at ivBufOffset. It returns the IV length, 0 when
        // there is no IV, or -1 when the IV is longer than ivMaxLength, in which case ivBuf is
        // left untouched.
        byte[] rawIv = mCipher.getIV();
        if (rawIv == null)
            // No IV found
            ret = 0;
        else if (rawIv.length <= ivMaxLength)
        {
            for (int i = 0; i < rawIv.length; i++)
            {
                ivBuf[ivBufOffset + i] = rawIv[i];
            }
            ret = rawIv.length;
        }
        else
            ret = -1;

        return ret;
    }

    @Override
    public int GetOutputSize(int inputLen) throws WfException
    {
        // The cipher reports how many bytes the next Update or DoFinal may produce for inputLen
        // more input bytes, which callers can use to size the output array.
        int ret = mCipher.getOutputSize(inputLen);
        return ret;
    }

    @Override
    public void Init(TCipherMode mode, WfSecretKeySpecItf key, byte[] iv, int ivLength) throws WfException
    {
        // The key algorithm is the part of the transformation before the first slash, so
        // "AES/CBC/PKCS5Padding" gives "AES"; a transformation without a slash is used whole.
        String transformation = mCipher.getAlgorithm();
        String algorithm = transformation;
        int slash = transformation.indexOf('/');
        if (slash >= 0)
            algorithm = transformation.substring(0, slash);

        SecretKeySpec secretKey = new SecretKeySpec(key.GetEncoded(), algorithm);

        int opmode;
        switch (mode)
        {
        case CRM_ENCRYPT:
            opmode = Cipher.ENCRYPT_MODE;
            break;
        case CRM_DECRYPT:
            opmode = Cipher.DECRYPT_MODE;
            break;
        default:
            throw new WfException("Unsupported cipher mode: " + mode);
        }

        try
        {
            if (iv == null)
                mCipher.init(opmode, secretKey);
            else
            {
                // The IV array must be exactly ivLength bytes long and the whole array becomes the
                // IvParameterSpec. This WfException is caught by the handler below and wrapped
                // again, so its message gains the exception class name.
                if (iv.length != ivLength)
                    throw new WfException("iv.length != ivLength");

                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                mCipher.init(opmode, secretKey, ivSpec);
            }
        }
        catch (Exception e)
        {
            throw new WfException(e.toString());
        }

    }

    @Override
    public int Update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset, int outputMaxLen) throws WfException
    {
        int ret;
        try
        {
            ret = mCipher.update(input, inputOffset, inputLen, output, outputOffset);
        }
        catch (ShortBufferException e)
        {
            throw new WfException(e.toString());
        }
        return ret;
    }

}
