/*
 * Pairs a Hessian handler with a numeric id so the pair can travel as an opaque Object and be
 * recovered later. Create builds the shared counter on first use, and each new context takes its
 * id from the counter's Increment. FromContext casts the object back and throws ClassCastException
 * for any other type.
 */
package com.bratenor.srvr;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.srvr.hand.HessianHandlerItf;
import com.bratenor.thrd.CriticalInt32;

public class HessianHandlerContext implements WfUnknownItf
{
	private HessianHandlerItf mHandler;
	private int mId;
	private static CriticalInt32 mIdCounter = null;
	
	public static HessianHandlerContext Create (HessianHandlerItf Handler)
    {
   		if (mIdCounter == null)
   			mIdCounter = CriticalInt32.Create (0);
   		
   		HessianHandlerContext Self = new HessianHandlerContext (Handler);
   		
   		return (Self);
    }
    
	private HessianHandlerContext (HessianHandlerItf Handler)
    {
   		mHandler = Handler;
   		mId = mIdCounter.Increment ();
    }
   	
   	public HessianHandlerItf Handler ()
   	{
   		return (mHandler);
   	}

   	public int Id ()
   	{
   		return (mId);
   	}
   	
   	public Object ToContext ()
   	{
   		return this;
   	}

   	public static HessianHandlerContext FromContext (Object Context)
   	{
   		HessianHandlerContext Self = (HessianHandlerContext)Context;
   		return Self;
   	}
}
