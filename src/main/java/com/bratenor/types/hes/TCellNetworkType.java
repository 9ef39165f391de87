/*
 * Maps each network-type constant to a fixed integer id and back, throwing WfException when an int
 * matches no constant.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCellNetworkType
{
    CNT_UNKNOWN (0),
	CNT_HOME_NETWORK (1),
    CNT_ROAMING (2) ;

	private int mId;

	  /** Convert int to enum */
	  static public TCellNetworkType FromIntToEnum (final int intvalue ) throws WfException
	  {
	    for (TCellNetworkType c : TCellNetworkType.values())
	    {
	      if (c.mId == intvalue)
	        return c;
	    }
	    // Reached for any id other than 0, 1 or 2, such as -1 or 3.
	    throw new WfException("Illegal TCellNetworkType: " + intvalue);
	  }

	  /** Convert enum to int */
	  public int FromEnumToInt ()
	  {
	    return mId;
	  }

	  TCellNetworkType (int id)
	  {
	    mId = id;
	  }

}; // enum TCellNetworkType
