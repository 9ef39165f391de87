package com.bratenor.lang;

// ----------------------------------------------------------------------------------
// This class can hold an string value and can be used as an map key. Later we can compare whether
// two objects (that hold each an string) are equal in their string value
// ----------------------------------------------------------------------------------
public class WfStringAdapter implements WfUnknownItf
{
	/**
	 * Only the constructor assigns this, so the hash stays stable while the object is a map key.
	 */
	protected String mValue;
	
	/**
	 * Create is the only way to build one, since the constructor is private.
	 */
	public static WfStringAdapter Create (String value)
	{
		WfStringAdapter self = new WfStringAdapter (value);
		return self;
	}
	
	public final String GetValue ()
	{
		return mValue;
	}
	
// ----------------------------------------------------------------------------------
// Supplying hashCode() is a must for overriding equals()
// ----------------------------------------------------------------------------------
    @Override
    public int hashCode() 
	{
		// We just take the hash of the underlying string
		return mValue.hashCode ();
    }

// ----------------------------------------------------------------------------------
// We implement equals because we use this object as key to map
// ----------------------------------------------------------------------------------
    @Override
    public boolean equals(Object obj) 
	{
        if (this == obj) 
            return true;
		// Only instances of exactly the same class can be equal
		if (obj == null) 
            return false;
        if (getClass() != obj.getClass()) 
            return false;
		// The string value is the essential
		final WfStringAdapter other = (WfStringAdapter) obj;
        // A null value throws NullPointerException here and in hashCode, and Create does not
        // reject null.
        return this.mValue.equals (other.mValue);
    }

// ---------- Private -----------
	private WfStringAdapter (String value)
	{
		mValue = value;
	}
}
