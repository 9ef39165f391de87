/*
 * Captive payment kinds, each with a fixed int id, which is the raw form kept in the payType
 * fields of the captive request and result.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCaptivePayType
{
	/**
	 * Ids fit in two bits, as the public cache record packs them.
	 */
	PYT_UNKNOWN (0),
	PYT_PAID (1),
	PYT_FREE (2),
	PYT_MEMBERSHIP (3) ;

	private int mId;

	  /** Convert int to enum */
	  static public TCaptivePayType FromIntToEnum (final int intvalue ) throws WfException
	  {
	    // Scans the constants for the id: 2 gives PYT_FREE, while 4 matches nothing and throws
	    // WfException.
	    for (TCaptivePayType c : TCaptivePayType.values())
	    {
	      if (c.mId == intvalue)
	        return c;
	    }
	    throw new WfException("Illegal TCaptivePayType: " + intvalue);
	  }

	  /** Convert enum to int */
	  public int FromEnumToInt ()
	  {
	    return mId;
	  }

	  TCaptivePayType (int id)
	  {
	    mId = id;
	  }

}; // enum TCaptivePayType
