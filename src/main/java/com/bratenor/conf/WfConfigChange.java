/*
 * Record of one change: the full path plus the old and new values. The private constructor leaves
 * Create as the only way to build one, and no setters exist, so all three stay fixed. Nothing is
 * checked, so either value may be null.
 */
package com.bratenor.conf;

/**
 * One value change, kept by a key until it is closed.
 */
class WfConfigChange
{
	private String mFullPath;
	private WfConfigValueItf mOldValue;
	private WfConfigValueItf mNewValue;

	public static WfConfigChange Create(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue)
	{
		WfConfigChange self = new WfConfigChange(fullPath, oldValue, newValue);
		return self;
	}

	public String GetFullPath()
	{
		return mFullPath;
	}

	public WfConfigValueItf GetOldValue()
	{
		return mOldValue;
	}

	public WfConfigValueItf GetNewValue()
	{
		return mNewValue;
	}

	private WfConfigChange(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue)
	{
		mFullPath = fullPath;
		mOldValue = oldValue;
		mNewValue = newValue;
	}
}
