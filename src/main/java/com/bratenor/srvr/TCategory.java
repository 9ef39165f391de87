/*
 * Lists place categories, each tied to a fixed integer code. FromEnumToInt returns the code, and
 * FromIntToEnum maps a code back by a linear search over values(), throwing WfException when no
 * constant matches.
 */
package com.bratenor.srvr;

import com.bratenor.xcpt.WfException;

public enum TCategory
{
	CTG_NONE                  (0),   
	CTG_RESTAURANT            (1),   
	/**
	 * The codes are not contiguous: 2, 6, 15 and 16 have no constant, so FromIntToEnum(2) throws
	 * WfException.
	 */
	CTG_TRANSPORTATION        (3),   
	CTG_PARK                  (4),   
	CTG_LIBRARY               (5),   
	CTG_HOTEL                 (7),   
	CTG_CAFE                  (8),   
	CTG_RECREATION            (9),   
	CTG_OFFICE                (10),  
	CTG_MEDICAL               (11),  
	CTG_COMMUNITY             (12),  
	CTG_RETAIL                (13),  
	CTG_OTHER                 (14),  
	CTG_SCHOOL                (17),  
	CTG_EDUCATION             (18),  
	CTG_BOOK_STORE            (19),  
	CTG_AIRPORT               (20),  
	CTG_PORT                  (21),  
	CTG_ENTERTAIMENT          (22),   
	CTG_CAMPING               (23),   
	CTG_MALL                  (24),   
	CTG_CLUB                  (25),  
	CTG_SHOP                  (26),   
	CTG_BUSINESS              (27),    
	CTG_HOSPITAL              (28),   
	CTG_TOURIST               (29),   
	CTG_RESIDENTIAL           (30),   
	CTG_ORGANIZATION          (31),   
	CTG_WEFI_PREMIUM          (32);

	public static TCategory FromIntToEnum (int EnumId) throws WfException 
	{
		// This scans all 29 constants in declaration order. The codes are unique, so the first
		// match is the only match.
		for (TCategory C : values ()) 
			if (C.mId == EnumId)
				return C;
		
		throw new WfException ("Illegal TCategory: " + EnumId);
	}
	
	public int FromEnumToInt ()
		{return mId;} 
	
	// constructor
	TCategory (int Id)
		{mId = Id;}

	private int mId;
}
