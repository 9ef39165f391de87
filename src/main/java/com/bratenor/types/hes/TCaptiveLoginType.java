/*
 * Captive login kinds, each tied to a fixed int id used to convert raw values such as
 * ApCaptiveRes.loginType.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCaptiveLoginType
{
	/**
	 * Ids fit in two bits, as the public cache record packs them.
	 */
	CLT_UNKNOWN (0),
	CLT_ACCEPT_TERMS (1),
	CLT_CREDENTIALS (2),
	CLT_FORM (3) ;

	private int mId;

	  /** Convert int to enum */
	  static public TCaptiveLoginType FromIntToEnum (final int intvalue ) throws WfException
	  {
	    // Scans the four constants in order for a matching id; an id with no constant, such as 4
	    // or -1, throws WfException instead of returning null.
	    for (TCaptiveLoginType c : TCaptiveLoginType.values())
	    {
	      if (c.mId == intvalue)
	        return c;
	    }
	    throw new WfException("Illegal TCaptiveLoginType: " + intvalue);
	  }

	  /** Convert enum to int */
	  public int FromEnumToInt ()
	  {
	    return mId;
	  }

	  TCaptiveLoginType (int id)
	  {
	    mId = id;
	  }

}; // enum TCaptiveLoginType
