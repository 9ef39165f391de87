package com.bratenor.dtct;

import com.bratenor.xcpt.WfException;

/**
 * Represents values of proxy in WISPr (fetched once ap present captive at 
 * detection).
 */
public enum TWisprProxyValues
{
	/**
	 * The ids -1, 0 and 1 are the integer form used by FromIntToEnum and FromEnumToInt.
	 */
	WSP_DEFAULT (-1),
	WSP_NO_PROXY (0),
	WSP_PROXY_EXISTS(1);

    // Constructor
    private TWisprProxyValues(int id)
    {
	    mId = id;
	}
    
    // Converts an integer id to its enum value
    public static TWisprProxyValues FromIntToEnum(int value) throws WfException
    {
        // This is a linear search over the three values. Any id other than -1, 0 or 1 throws
        // WfException.
        for (TWisprProxyValues c : TWisprProxyValues.values())
        {
            if (c.mId == value)
            {
                return c;
            }
        }
        throw new WfException("Illegal TWisprProxyValues: " + value);
    }
    
    // Returns the integer id of this value
    public int FromEnumToInt()
    {
        return mId;
    }
    
    private int mId;
}
