package com.bratenor.net;

import com.bratenor.xcpt.WfException;

public class WfNetGlobals {
	
	/**
	 * Null until SetFactory runs; GetFactory throws WfException rather than return null.
	 */
	protected static WfNetFactoryItf mFactory = null;
	
	/** Set the factory singleton. Recommended to set only once, at the very beginning of the application run.
	 */
	public static void SetFactory(WfNetFactoryItf factory){
		// Not synchronized; passing null makes later GetFactory calls throw.
		mFactory = factory;
	}
	
	/** Get the factory singleton. The factory is used for obtaining other types of factories/objects */
	public static WfNetFactoryItf GetFactory() throws WfException {
		if ( null==mFactory ){
			throw new WfException("Net factory is null");
		}
		return mFactory;
	}

}
