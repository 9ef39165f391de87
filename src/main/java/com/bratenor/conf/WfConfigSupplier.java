/*
 * Immutable pair, built only through Create, linking a branch path string to the root key that
 * serves it; neither argument is checked for null.
 */
package com.bratenor.conf;

/**
 * A branch path and the root key of the supplier that owns it.
 */
class WfConfigSupplier
{
	private String mPath;
	private WfConfigKeyItf mRootKey;

	public static WfConfigSupplier Create(String path, WfConfigKeyItf rootKey)
	{
		WfConfigSupplier self = new WfConfigSupplier(path, rootKey);
		return self;
	}

	public String GetPath()
	{
		return mPath;
	}

	public WfConfigKeyItf GetRootKey()
	{
		return mRootKey;
	}

	private WfConfigSupplier(String path, WfConfigKeyItf rootKey)
	{
		mPath = path;
		mRootKey = rootKey;
	}
}
