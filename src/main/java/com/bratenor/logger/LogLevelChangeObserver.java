/*
 * Holds no state. Each call overwrites the static WfLog.mLevel with the given value as is, so the
 * latest call wins.
 */
package com.bratenor.logger;

import com.bratenor.xcpt.WfException;

// Passes the logger's level on to the WfLog facade, which gates all engine tracing on it.
public class LogLevelChangeObserver implements LogLevelChangeObserverItf
{
	@Override
	public void OnLogLevelChange(int wefiLevel) throws WfException
	{
		WfLog.mLevel = wefiLevel;
	}
}
