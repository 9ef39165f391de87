/*
 * Lists operating system and device family codes, with platforms placed in separate numeric bands:
 * PC below 1000, Windows Mobile at 1000 and 2000, Symbian at 10000, Apple from 30000 to 33000 and
 * Android at 40000. FromIntToEnum needs an exact match, so 1500 throws WfException instead of
 * falling into a band.
 */
package com.bratenor.srvr;

import com.bratenor.xcpt.WfException;

public enum TOsCode
{
   OSC_PC_LAPTOP                              (1),
   OSC_PC_NETBOOK                             (500),
	
   OSC_WM_PPC                                 (1000),  
   OSC_WM_SMART_PHONE                         (2000), 
    
   OSC_SYMBIAN                                (10000),
   
	OSC_IPHONE                                 (30000), 
   OSC_IPOD                                   (31000), 
   OSC_IPAD                                   (32000), 
	OSC_UNKNOWN_APPLE								  (33000),
	
	OSC_ANDROID									     (40000),
 
   ;

	public static TOsCode FromIntToEnum (int EnumId) throws WfException 
	{
		for (TOsCode C : values ()) 
			if (C.mId == EnumId)
				return C;
		
		throw new WfException ("Illegal TOsCode: " + EnumId);
	}
	
	public int FromEnumToInt ()
		{return mId;} 
	
	// constructor
	TOsCode (int Id)
		{mId = Id;}

	private int mId;
}
