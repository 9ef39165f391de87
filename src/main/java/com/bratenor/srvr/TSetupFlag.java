/*
 * Lists setup and environment conditions about the Wi-Fi adapter, active connections, installed
 * add-ons and the disclaimer. The codes run from 0 to 13 without gaps in declaration order, so
 * each code equals its constant's ordinal.
 */
package com.bratenor.srvr;

import com.bratenor.xcpt.WfException;

public enum TSetupFlag
{
	RGF_ADAPTER_IS_DISABLED                         (0),  
   RGF_SERVICE_IS_STOPPED                          (1),  
   RGF_OTHER_WIFI_MANAGER                          (2), 
   RGF_NO_WIFI_CARD                                (3),  
   RGF_NO_APS_AROUND_OR_WIFI_ANTENNA_IS_TURNED_OFF (4),  
   RGF_LAN_IS_CONNECTED                            (5),
   RGF_AP_IS_CONNECTED                             (6),  
   RGF_USE_TODAY_PLUG_IN                           (7), 
   RGF_TOOLBAR_INSTALLED                           (8), 
   RGF_TOOLBAR_DEFAULT_HOMEPAGE_IS_USED            (9), 
   RGF_TOOLBAR_SEARCH_IS_USED                      (10),
   RGF_ADHOC_IS_CONNECTED                          (11), 
   RGF_DISCLAIMER_ALLOWED                          (12),
   RGF_CELLULAR_CONNECTED								   (13), 

 
  ;

	/**
	 * An exact-match search over the constants, so any other int, such as 14 or -1, throws
	 * WfException.
	 */
	public static TSetupFlag FromIntToEnum (int EnumId) throws WfException 
	{
		for (TSetupFlag C : values ()) 
			if (C.mId == EnumId)
				return C;
		
		throw new WfException ("Illegal TSetupFlag: " + EnumId);
	}
	
	public int FromEnumToInt ()
		{return mId;} 
	
	// constructor
	TSetupFlag (int Id)
		{mId = Id;}

	private int mId;
}
