/*
 * Hands out cipher and secret-key objects for the shared encryption interfaces by delegating to
 * the static factories of WfCipher and WfSecretKeySpec, so each call builds a new object and
 * passes any WfException straight through.
 */
package com.bratenor.cross.factories.enc;

import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.xcpt.WfException;

public class EncFactory implements WfEncFactoryItf
{
    @Override
    public WfCipherItf CreateCipher(String transformation) throws WfException
    {
        WfCipherItf ret = WfCipher.getInstance(transformation);
        return ret;
    }

    @Override
    public WfSecretKeySpecItf CreateSecretKeySpec(byte[] key, int offset, int len, String algorithm) throws WfException
    {
        WfSecretKeySpecItf ret = WfSecretKeySpec.getInstance(key, offset, len, algorithm);
        return ret;
    }

}
