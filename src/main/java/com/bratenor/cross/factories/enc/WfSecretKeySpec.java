/*
 * Adapts the JDK SecretKeySpec to WfSecretKeySpecItf; the constructor is private, so getInstance
 * is the only way to get one, and GetEncoded answers from the wrapped spec.
 */
package com.bratenor.cross.factories.enc;

import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.xcpt.WfException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps one javax.crypto.spec.SecretKeySpec. Bad key arguments are rethrown as WfException.
 */
public class WfSecretKeySpec implements WfSecretKeySpecItf
{
    public static WfSecretKeySpec getInstance(byte[] key, int offset, int len, String algorithm) throws WfException
    {
        SecretKeySpec spec;
        try
        {
            spec = new SecretKeySpec(key, offset, len, algorithm);
        }
        catch (Throwable t)
        {
            // Only the toString text of the failure is carried on, not the original exception as a
            // cause.
            throw new WfException(t.toString());
        }
        WfSecretKeySpec ret = new WfSecretKeySpec(spec);
        return ret;
    }

    private SecretKeySpec mSpec;

    private WfSecretKeySpec(SecretKeySpec spec)
    {
        mSpec = spec;
    }

    @Override
    public byte[] GetEncoded()
    {
        return mSpec.getEncoded();
    }
}
