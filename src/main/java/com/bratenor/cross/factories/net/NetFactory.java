/*
 * Hands out a new WfHttpClient on each AllocateHttpClient call; name resolution is not offered,
 * and AllocateNameResolver always throws UnsupportedOperationException.
 */
package com.bratenor.cross.factories.net;

import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfNameResolverItf;
import com.bratenor.net.WfNetFactoryItf;

/**
 * Implementation for WeFi for Android of the WfNetFactoryItf interface.
 *
 */
public class NetFactory implements WfNetFactoryItf {
	
	@Override
	public WfHttpClientItf AllocateHttpClient() {
		return new WfHttpClient();
	}

	@Override
	public WfNameResolverItf AllocateNameResolver() {
		throw new UnsupportedOperationException("AllocateNameResolver not yet implemented in WeFi for Android");
	}

}
