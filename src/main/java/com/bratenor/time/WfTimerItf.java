/*
 * A timer: Start arms it with milliseconds, an observer and a context object, and Cancel stops it.
 */
package com.bratenor.time;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

public interface WfTimerItf extends WfUnknownItf {
	public void Start( long msec, WfTimerObserverItf obs, Object context)throws WfException;
	public void Cancel();
	
}
