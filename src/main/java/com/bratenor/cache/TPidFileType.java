/*
 * File types for partition files; the constants have no explicit codes, so any use of ordinal()
 * depends on this declaration order.
 */
package com.bratenor.cache;

public enum TPidFileType {

	//  verified
 	 PFT_VERIFIED
 	 
	//  captive
 	,PFT_CAPTIVE
 	
 	// public encrypted
 	,PFT_PUBLIC_ENCRYPTED
 	
 	// quality encrypted
 	,PFT_QUALITY_ENCRYPTED	 

 	//  provisioning
 	,PFT_PROVISIONING
 	
 	// unknown 
 	,PFT_UNKNOWN;
  	  	  	
}
