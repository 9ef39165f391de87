package com.bratenor.time;

import com.bratenor.xcpt.WfException;

// Global accessor

public class TimeGlobals {

	static protected TimeFactoryItf mFactory = null;	// global time factory reference
	
	static public void SetFactory( TimeFactoryItf factory ) { mFactory = factory; } 

	// use this function to access the global time factory
	static public TimeFactoryItf GetFactory() throws WfException {
		// Throws instead of returning null when no factory has been set or null was set.
		if( mFactory == null )
			throw new WfException( "Time factory is null" );
		return mFactory;
	} 
	
}
