/*
 * Maps record types to ids 2 through 21 and back; conversion from an int searches values() and
 * throws WfException when no constant carries that id.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TRecType
{
	/**
	 * Numbering starts at 2, so ids 0 and 1 are rejected and each id equals the constant's ordinal
	 * plus two; for example, RTP_WEFI_CRASH has ordinal 13 and id 15, so ordinal() cannot stand in
	 * for FromEnumToInt.
	 */
	RTP_WEFI_START (2),
	RTP_WEFI_SHUTDOWN (3),
	RTP_FILE_LIMIT_EXCEEDED (4),
	RTP_FILE_LIMIT_RECOVERED (5),
	RTP_VERSION_UPDATE (6),
	RTP_WIFI_MEASUREMENT (7),
	RTP_CELL_MEASUREMENT (8),
	RTP_PREMIUM_LOGIN_FAILURE (9),
	RTP_PREMIUM_LOGIN_SUCCESS (10),
	RTP_CELL_INSERT (11),
	RTP_CELL_EJECT (12),
	RTP_ENTER_HIBERNATE (13),
	RTP_RETURN_FROM_HIBERNATE (14),
	RTP_WEFI_CRASH (15),
	RTP_DEVICE_SHUTDOWN (16),
	RTP_FAIL_ASSOCIATE (17),
	RTP_FAIL_DHCP (18),
	RTP_FAIL_INTERNET (19),
	RTP_WIFI_ENABLED (20),
	RTP_WIFI_DISABLED (21) ;

	private int mId;

	  /** Convert int to enum */
	  static public TRecType FromIntToEnum (final int intvalue ) throws WfException
	  {
	    for (TRecType c : TRecType.values())
	    {
	      if (c.mId == intvalue)
	        return c;
	    }
	    throw new WfException("Illegal TRecType: " + intvalue);
	  }

	  /** Convert enum to int */
	  public int FromEnumToInt ()
	  {
	    return mId;
	  }

	  TRecType (int id)
	  {
	    mId = id;
	  }

}; // enum TRecType
