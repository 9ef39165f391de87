/*
 * Internet reachability states, each with a fixed int id for converting raw values.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TInetAccess
{
	INA_UNKNOWN (0),
	INA_NO_INTERNET (1),
	INA_INTERNET_VERIFIED (2) ;

	private int mId;

	  /** Convert int to enum */
	  static public TInetAccess FromIntToEnum (final int intvalue ) throws WfException
	  {
	    // Only ids 0 to 2 map to a constant; any other value throws WfException.
	    for (TInetAccess c : TInetAccess.values())
	    {
	      if (c.mId == intvalue)
	        return c;
	    }
	    throw new WfException("Illegal TInetAccess: " + intvalue);
	  }

	  /** Convert enum to int */
	  public int FromEnumToInt ()
	  {
	    return mId;
	  }

	  TInetAccess (int id)
	  {
	    mId = id;
	  }

}; // enum TInetAccess
