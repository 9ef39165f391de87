/*
 * Maps profile states to ids 0, 1 and 2 and back by scanning values() for the matching id,
 * throwing WfException when nothing matches.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TProfileStatus
{
    PFS_UNKNOWN (0),
	PFS_NO_PROFILE (1),
    PFS_HAS_WIFI_PROFILE (2) ;

	private int mId;

	  /** Convert int to enum */
	  static public TProfileStatus FromIntToEnum (final int intvalue ) throws WfException
	  {
	    for (TProfileStatus c : TProfileStatus.values())
	    {
	      if (c.mId == intvalue)
	        return c;
	    }
	    throw new WfException("Illegal TProfileStatus: " + intvalue);
	  }

	  /** Convert enum to int */
	  public int FromEnumToInt ()
	  {
	    return mId;
	  }

	  /**
	   * Each constant's id is fixed here once, when the enum class is loaded.
	   */
	  TProfileStatus (int id)
	  {
	    mId = id;
	  }

}; // enum TProfileStatus
