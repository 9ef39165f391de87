/*
 * Maps disconnect reasons to ids 0 to 3 and back; FromIntToEnum returns the first constant whose
 * id matches and throws WfException otherwise.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TDisconnectReason
{
    DSR_UNKNOWN (0),
	DSR_FOUND_BETTER_QUALITY (1),
	DSR_SERVICE_DEGRADATION (2),
    DSR_MANUAL_DISCONNECT (3) ;

	private int mId;

	  /** Convert int to enum */
	  static public TDisconnectReason FromIntToEnum (final int intvalue ) throws WfException
	  {
	    for (TDisconnectReason c : TDisconnectReason.values())
	    {
	      if (c.mId == intvalue)
	        return c;
	    }
	    // An id of 4, for example, has no constant and lands here.
	    throw new WfException("Illegal TDisconnectReason: " + intvalue);
	  }

	  /** Convert enum to int */
	  public int FromEnumToInt ()
	  {
	    return mId;
	  }

	  TDisconnectReason (int id)
	  {
	    mId = id;
	  }

}; // enum TDisconnectReason
