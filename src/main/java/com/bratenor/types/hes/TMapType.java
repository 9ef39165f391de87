/*
 * Ways a spot's location was mapped, each tied to a fixed int id for converting raw values.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TMapType
{
	/**
	 * Ids are not contiguous: 4 has no constant.
	 */
	MPT_NOT_MAPPED (0),
	MPT_GPS_BACKBONE (1),
	MPT_MML (2),
	MPT_PARTNER (3),
	MPT_AUTO_MAP (5),
	MPT_AUTO_MAP_BY_LBS_CLASSIFICATION (6),
	MPT_LBS_CLASSIFICATION (7),
	MPT_USE_RSPECIFIED_ADDRESS (8),
	MPT_CELL_LOCATION (9) ;

	private int mId;

	  /** Convert int to enum */
	  static public TMapType FromIntToEnum (final int intvalue ) throws WfException
	  {
	    // Matches on the stored id, not the ordinal: 5 gives MPT_AUTO_MAP even though its ordinal
	    // is 4, and 4 or 10 throw WfException.
	    for (TMapType c : TMapType.values())
	    {
	      if (c.mId == intvalue)
	        return c;
	    }
	    throw new WfException("Illegal TMapType: " + intvalue);
	  }

	  /** Convert enum to int */
	  public int FromEnumToInt ()
	  {
	    return mId;
	  }

	  /**
	   * From MPT_AUTO_MAP on, ordinals and ids differ, so use FromEnumToInt, not ordinal(), to get
	   * the raw value.
	   */
	  TMapType (int id)
	  {
	    mId = id;
	  }

}; // enum TMapType
