package com.bratenor.cross.factories.time;

import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.WfTimerItf;
import com.bratenor.xcpt.WfException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A Wrapper class between Android and the j2me TimeFactory
 * 
 * All callers at the native side uses this class to get time and create timers
 *
 */
public class WeFiTimeFactory implements TimeFactoryItf
{
	/**
	 * Constructor
	 */
	public WeFiTimeFactory() {
	}
	
	/*
	  @see com.bratenor.time.TimeFactoryItf#CreateTimer()
	*/
	@Override
	public WfTimerItf CreateTimer() throws WfException {
		return new WeFiTimer();
	}

	/*
	  @see com.bratenor.time.TimeFactoryItf#GmtTime()
	*/
	@Override
	public long GmtTime() {
		// getTimeInMillis() does not depend on the zone, so this is UTC epoch milliseconds.
		Calendar cal = Calendar.getInstance();
		long t = cal.getTimeInMillis();
		return t;
	}

	/*
	  @see com.bratenor.time.TimeFactoryItf#LocalTime()
	*/
	@Override
	public long LocalTime() {
		// The zone and DST offsets are for the current instant. For example, UTC+2 in summer adds
		// 7,200,000 + 3,600,000 ms to UTC.
		Calendar cal =  Calendar.getInstance();  
		int zone = cal.get(Calendar.ZONE_OFFSET);
		int dst = cal.get(Calendar.DST_OFFSET);
		long t = cal.getTimeInMillis() + zone + dst;
		return t;
	}

	/*
	  @see com.bratenor.time.TimeFactoryItf#TimeString(long)
	*/
	@Override
	public String TimeString(long milliSecondsSince1970) {
		// The input is expected to be a LocalTime() value. The offsets are subtracted because
		// SimpleDateFormat adds them back when formatting in the default zone.
		Calendar cal =  Calendar.getInstance();  
		int zone = cal.get(Calendar.ZONE_OFFSET);
		int dst = cal.get(Calendar.DST_OFFSET);
		Date t = new Date(milliSecondsSince1970 - zone - dst);  
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");  
		String s = dateFormat.format(t); 
		return s;
	}

}
