/*
 * In-memory WfConfigNameValueItf built only through Create. The name and value are stored as given
 * and never change, since there are no setters.
 */
package com.bratenor.conf;

class WfMemoryNameValue implements WfConfigNameValueItf
{
	private String mName;
	private WfConfigValueItf mValue;

	public static WfMemoryNameValue Create(String name, WfConfigValueItf value)
	{
		WfMemoryNameValue self = new WfMemoryNameValue(name, value);
		return self;
	}

	@Override
	public String GetName()
	{
		return mName;
	}

	@Override
	public WfConfigValueItf GetValue()
	{
		return mValue;
	}

	private WfMemoryNameValue(String name, WfConfigValueItf value)
	{
		mName = name;
		mValue = value;
	}
}
