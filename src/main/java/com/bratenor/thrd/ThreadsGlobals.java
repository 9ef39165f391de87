/*
 * Process-wide holder of the one ThreadsFactoryItf: SetFactory must run before the first
 * GetFactory, which throws WfException while the field is null.
 */
package com.bratenor.thrd;

import com.bratenor.xcpt.WfException;

// Global accessor

public class ThreadsGlobals {

	static protected ThreadsFactoryItf mFactory = null;	// global threads factory reference
	
	static public void SetFactory( ThreadsFactoryItf factory ) { mFactory = factory; } 

	// use this function to access the global threads factory
	static public ThreadsFactoryItf GetFactory() throws WfException {
		// SetFactory(null) puts the holder back into this throwing state.
		if( mFactory == null )
			throw new WfException( "Threads factory is null" );
		return mFactory;
	} 
	
}
