package com.bratenor.enc;

import com.bratenor.xcpt.WfException;

/**
 * Globals for encryption
 * 
 * This class keeps a static member of type WfEncFactoryItf
 * The WfEncFactoryItf is an interface to crypto functionalities and 
 * must be registered on init time of the application
 * 
 */
public class WfEncGlobals
{
	/**
	 * Set the factory
	 * @param factory
	 */
	static public void SetFactory(WfEncFactoryItf factory)
	{
		// This must be called before any GetFactory. Passing null makes GetFactory throw again.
		mFactory = factory;
	}
	
	/**
	 * Get the registered factory and get an interface to crypto functionality
	 * @return the registered WfEncFactoryItf
	 * @throws WfException
	 */
	static public WfEncFactoryItf GetFactory() throws WfException
	{
		// If no factory has been registered, this fails with WfException.
		if(mFactory == null)
			throw new WfException("Enc factory is NULL");
		return mFactory;
	}
	
	protected static WfEncFactoryItf 	mFactory = null;

}
