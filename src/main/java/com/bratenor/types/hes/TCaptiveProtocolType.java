/*
 * Captive protocol kinds with fixed ids 0 to 2, the raw form kept in the protocolType fields.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCaptiveProtocolType
{
	CPT_UNKNOWN (0),
	CPT_WISPR (1),
	CPT_FORM (2) ;

	private int mId;

	  /** Convert int to enum */
	  static public TCaptiveProtocolType FromIntToEnum (final int intvalue ) throws WfException
	  {
	    // Any id outside 0..2, such as 3, has no constant and throws WfException.
	    for (TCaptiveProtocolType c : TCaptiveProtocolType.values())
	    {
	      if (c.mId == intvalue)
	        return c;
	    }
	    throw new WfException("Illegal TCaptiveProtocolType: " + intvalue);
	  }

	  /** Convert enum to int */
	  public int FromEnumToInt ()
	  {
	    return mId;
	  }

	  TCaptiveProtocolType (int id)
	  {
	    mId = id;
	  }

}; // enum TCaptiveProtocolType
