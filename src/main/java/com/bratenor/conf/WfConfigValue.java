/*
 * Holds one typed configuration value as text plus a type tag, fixed by whichever Create overload
 * built it. Every getter and setter first checks the tag and throws WfException on a mismatch, so
 * a value created as int32 can only be read or written as int32. Numbers are kept as their decimal
 * string and parsed back on read.
 */
package com.bratenor.conf;

import com.bratenor.xcpt.WfException;

class WfConfigValue implements WfConfigValueItf
{
    /**
     * Set only by Create or Clone; no setter changes it, so the type is fixed after construction.
     */
    private TConfigValueType mType;
	/**
	 * For numeric types this is decimal text from Integer.toString or Long.toString, e.g. 570000
	 * is stored as "570000", so the parse in the getters round-trips.
	 */
	private String mData;
	
	public static WfConfigValue Create(String value)
	{
		WfConfigValue self = WfConfigValue.Allocate();
		self.mType = TConfigValueType.CVT_STRING;
		self.mData = value;
		return self;
	}
	
	public static WfConfigValue Create(int value)
	{
		WfConfigValue self = WfConfigValue.Allocate();
		self.mType = TConfigValueType.CVT_INT32;
		self.mData = Integer.toString(value);
		return self;
	}
	
	public static WfConfigValue Create(long value)
	{
		WfConfigValue self = WfConfigValue.Allocate();
		self.mType = TConfigValueType.CVT_INT64;
		self.mData = Long.toString(value);
		return self;
	}
	
	private WfConfigValue()
	{
		mType = TConfigValueType.CVT_STRING;
	}

	private static WfConfigValue Allocate()
	{
		WfConfigValue self = new WfConfigValue();
		return self;
	}

	@Override
	public String GetString() throws WfException
	{
        if (mType != TConfigValueType.CVT_STRING)
        {
        	throw new WfException("type mismatch. item type is not string");
        }
		return mData;
	}

	@Override
	public void SetString(String value) throws WfException
	{
        if (mType != TConfigValueType.CVT_STRING)
        {
        	throw new WfException("type mismatch. item type is not string");
        }
        mData = value;
	}

	@Override
	public Integer GetInt32() throws WfException
	{
        if (mType != TConfigValueType.CVT_INT32)
        {
        	throw new WfException("type mismatch. item type is not integer");
        }
		// The parse cannot fail on text this class wrote, since for CVT_INT32 mData is only ever
		// set from Integer.toString or copied by Clone.
		int intVal = Integer.parseInt(mData);
		Integer intObj = Integer.valueOf(intVal);
		return intObj;
	}

	@Override
	public void SetInt32(int value) throws WfException
	{
        if (mType != TConfigValueType.CVT_INT32)
        {
        	throw new WfException("type mismatch. item type is not integer");
        }
        mData = Integer.toString(value);
	}

	@Override
	public Long GetInt64() throws WfException
	{
        if (mType != TConfigValueType.CVT_INT64)
        {
        	throw new WfException("type mismatch. item type is not long");
        }
		long longVal = Long.parseLong(mData);
		Long longObj = Long.valueOf(longVal);
		return longObj;
	}

	@Override
	public void SetInt64(long value) throws WfException
	{
        if (mType != TConfigValueType.CVT_INT64)
        {
        	throw new WfException("type mismatch. item type is not long");
        }
        mData = Long.toString(value);
	}
	
	@Override
	public TConfigValueType GetType() {
		return mType;
	}

	@Override
	public WfConfigValueItf Clone() {
		// Strings are immutable, so sharing mData leaves the clone unaffected by later Set calls
		// on this instance.
		WfConfigValue clone = WfConfigValue.Allocate();
		clone.mType = mType;
		clone.mData = mData;
		WfConfigValueItf result = (WfConfigValueItf)clone;
		return result;
	}
}
