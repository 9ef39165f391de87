/*
 * Maps session types to ids 0 to 4 and back, with a linear search for int-to-enum conversion and a
 * WfException for unknown ids.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TSessType
{
	TST_AUTOMATIC (0),
	TST_MANUAL (1),
	TST_BACKGROUND (2),
    TST_EXTERNAL_WIFI (3),
    TST_MONITOR_MODE (4) ;

	private int mId;

	  /** Convert int to enum */
	  static public TSessType FromIntToEnum (final int intvalue ) throws WfException
	  {
	    for (TSessType c : TSessType.values())
	    {
	      if (c.mId == intvalue)
	        return c;
	    }
	    // Reached for ids such as 5 or -1.
	    throw new WfException("Illegal TSessType: " + intvalue);
	  }

	  /** Convert enum to int */
	  public int FromEnumToInt ()
	  {
	    return mId;
	  }

	  TSessType (int id)
	  {
	    mId = id;
	  }

}; // enum TSessType
