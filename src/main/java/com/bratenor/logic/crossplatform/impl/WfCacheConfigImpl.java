package com.bratenor.logic.crossplatform.impl;

import com.bratenor.cache.CommunityCacheObserverItf;
import com.bratenor.cache.WfCacheConfigItf;

/**
 * Returns fixed cache settings: community cache enabled, up to 250 cached APs, three bloom files,
 * three category files, and no observer (null).
 */
public class WfCacheConfigImpl implements WfCacheConfigItf {

	@Override
	public boolean EnableCommunityCache() {
		return true;
	}

	@Override
	public int GetMaxApCacheSize() {
		return 250;
	}

	@Override
	public CommunityCacheObserverItf GetComCacheObserver() {
		return null;
	}

	@Override
	public int GetMaximumBloomFiles() {
		return 3;
	}

	@Override
	public int GetMaximumCategoryFiles() {
		return 3;
	}

}
