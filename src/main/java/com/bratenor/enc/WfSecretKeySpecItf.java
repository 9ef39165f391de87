package com.bratenor.enc;

import com.bratenor.lang.WfUnknownItf;

/**
 * A secret key, created by WfEncFactoryItf.CreateSecretKeySpec
 */
public interface WfSecretKeySpecItf extends WfUnknownItf
{
	byte[] GetEncoded();
}
