/*
 * Maps cellular data channel types to fixed int ids and back, and FromIntToEnum rejects ids that
 * match no constant.
 */
package com.bratenor.srvr;

import com.bratenor.xcpt.WfException;

public enum TDataChannelFlag
{
	/**
	 * Each id is a bit number of ReqConnectV10.dataChannelMask, so ids stay within 0..31.
	 */
	DCF_GSM (0),
	DCF_UMTS (1),
	DCF_LTE (2),
	DCF_EVDO (3),
	DCF_CDMA (4) ;

	private int mId;

	  /** Convert int to enum */
	  static public TDataChannelFlag FromIntToEnum (final int intvalue ) throws WfException
	  {
	    for (TDataChannelFlag c : TDataChannelFlag.values())
	    {
	      // Linear scan over the five constants: for example, 2 returns DCF_LTE, while 7 matches
	      // nothing and reaches the throw.
	      if (c.mId == intvalue)
	        return c;
	    }
	    throw new WfException("Illegal TDataChannelFlag: " + intvalue);
	  }

	  /** Convert enum to int */
	  public int FromEnumToInt ()
	  {
	    return mId;
	  }

	  TDataChannelFlag (int id)
	  {
	    mId = id;
	  }

}; // enum TDataChannelFlag
