/*
 * Holds one process-wide Hessian factory: SetFactory stores any value, null included, and
 * GetFactory throws WfException while none is set.
 */
package com.bratenor.hessian;

import com.bratenor.xcpt.WfException;

public class WfHesGlobals
{
	protected static WfHesFactoryItf mFactory = null;
        
	public static void SetFactory (WfHesFactoryItf factory)
	{
		mFactory = factory;
	}
	
	public static WfHesFactoryItf GetFactory () throws WfException
	{
		if (mFactory == null)
			throw new WfException ("Hessian factory is null");
		return mFactory;
	}
}
