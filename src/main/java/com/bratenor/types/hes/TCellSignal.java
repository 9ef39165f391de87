/*
 * Maps signal levels to integer ids 0 through 31 and back, and each constant's id equals its
 * declared position. FromIntToEnum finds a constant by linear search, and FromEnumToInt returns
 * the stored id.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCellSignal
{
    CELL_SIGNAL_WEAKEST (0),
	CELL_SIGNAL_001 (1),
	CELL_SIGNAL_002 (2),
	CELL_SIGNAL_003 (3),
	CELL_SIGNAL_004 (4),
	CELL_SIGNAL_005 (5),
	CELL_SIGNAL_006 (6),
	CELL_SIGNAL_007 (7),
	CELL_SIGNAL_008 (8),
	CELL_SIGNAL_009 (9),
	CELL_SIGNAL_010 (10),
	CELL_SIGNAL_011 (11),
	CELL_SIGNAL_012 (12),
	CELL_SIGNAL_013 (13),
	CELL_SIGNAL_014 (14),
	CELL_SIGNAL_015 (15),
	CELL_SIGNAL_016 (16),
	CELL_SIGNAL_017 (17),
	CELL_SIGNAL_018 (18),
	CELL_SIGNAL_019 (19),
	CELL_SIGNAL_020 (20),
	CELL_SIGNAL_021 (21),
	CELL_SIGNAL_022 (22),
	CELL_SIGNAL_023 (23),
	CELL_SIGNAL_024 (24),
	CELL_SIGNAL_025 (25),
	CELL_SIGNAL_026 (26),
	CELL_SIGNAL_027 (27),
	CELL_SIGNAL_028 (28),
	CELL_SIGNAL_029 (29),
	CELL_SIGNAL_030 (30),
    CELL_SIGNAL_STRONGEST (31) ;

	private int mId;

	  /** Convert int to enum */
	  static public TCellSignal FromIntToEnum (final int intvalue ) throws WfException
	  {
	    // Searches all 32 constants in declaration order, so FromIntToEnum(31) makes 32
	    // comparisons before it returns CELL_SIGNAL_STRONGEST.
	    for (TCellSignal c : TCellSignal.values())
	    {
	      if (c.mId == intvalue)
	        return c;
	    }
	    // Any id outside 0..31, such as 32 or -1, ends here as a WfException.
	    throw new WfException("Illegal TCellSignal: " + intvalue);
	  }

	  /** Convert enum to int */
	  public int FromEnumToInt ()
	  {
	    return mId;
	  }

	  TCellSignal (int id)
	  {
	    mId = id;
	  }

}; // enum TCellSignal
