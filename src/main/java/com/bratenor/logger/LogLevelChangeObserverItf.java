/*
 * Single callback; an implementation may throw WfException back to the notifying logger.
 */
package com.bratenor.logger;

import com.bratenor.xcpt.WfException;

// Told by the logger when its level changes; levels as WfLog.mLevel (0 none, 1 Err ... 5 Noise).
public interface LogLevelChangeObserverItf
{
	void OnLogLevelChange(int wefiLevel) throws WfException;
}
