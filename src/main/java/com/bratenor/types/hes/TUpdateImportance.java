/*
 * Maps update-importance levels to ids 0 through 3 and back; FromIntToEnum searches the constants
 * and throws WfException when the id is unknown.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TUpdateImportance
{
    UPI_NO_UPDATE (0),
	UPI_NON_CRITICAL (1),
	UPI_CRITICAL (2),
    UPI_SILENT (3) ;

	private int mId;

	  /** Convert int to enum */
	  static public TUpdateImportance FromIntToEnum (final int intvalue ) throws WfException
	  {
	    for (TUpdateImportance c : TUpdateImportance.values())
	    {
	      if (c.mId == intvalue)
	        return c;
	    }
	    throw new WfException("Illegal TUpdateImportance: " + intvalue);
	  }

	  /** Convert enum to int */
	  public int FromEnumToInt ()
	  {
	    // Returns the id given to the constructor, so FromIntToEnum(x.FromEnumToInt()) gives back
	    // x.
	    return mId;
	  }

	  TUpdateImportance (int id)
	  {
	    mId = id;
	  }

}; // enum TUpdateImportance
