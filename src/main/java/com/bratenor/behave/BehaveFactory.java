/*
 * Calls WfLog.GetLogger, then returns BehaviorMgr.Create's manager for storageDir; WfException
 * passes through unchanged.
 */
package com.bratenor.behave;

import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

public class BehaveFactory 
{
	public static BehaviorMgrItf Create(String storageDir) throws WfException {
		try {
			WfLog.GetLogger();
			return BehaviorMgr.Create(storageDir);
		} catch (WfException e) {
			throw e;
		}
	}
}
