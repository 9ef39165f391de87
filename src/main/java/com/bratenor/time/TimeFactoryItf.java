/*
 * Defines how timers are created and how GMT time, local time and time strings are read.
 */
package com.bratenor.time;

import com.bratenor.xcpt.WfException;


public interface TimeFactoryItf {

	public WfTimerItf CreateTimer() throws WfException;
	public long GmtTime();
	public long LocalTime();
	public String TimeString(long time);
	
}
