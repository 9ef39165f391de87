/*
 * Maps connection types to ids 1, 2 and 3 and back, throwing WfException for any other id.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TConnType
{
	/**
	 * Ids start at 1, so each id is its ordinal plus one and 0 is rejected.
	 */
	CNT_WIFI (1),
	CNT_LAN (2),
	CNT_CELL (3) ;

	private int mId;

	  /** Convert int to enum */
	  static public TConnType FromIntToEnum (final int intvalue ) throws WfException
	  {
	    for (TConnType c : TConnType.values())
	    {
	      if (c.mId == intvalue)
	        return c;
	    }
	    throw new WfException("Illegal TConnType: " + intvalue);
	  }

	  /** Convert enum to int */
	  public int FromEnumToInt ()
	  {
	    return mId;
	  }

	  TConnType (int id)
	  {
	    mId = id;
	  }

}; // enum TConnType
