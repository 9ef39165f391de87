/*
 * Clock helpers: a local wall-clock millisecond value, and a short time string built in a static
 * buffer that each call empties and refills.
 */
package com.bratenor.sdk.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeMethods {

	// use this buffer only in the scope of one call!
	private static final StringBuffer m_dateStrBuffer = new StringBuffer(200);

	public static long localTimeMillis() {
		
		Calendar cal = Calendar.getInstance();
		long zone = cal.get(Calendar.ZONE_OFFSET);
		long dst =  cal.get(Calendar.DST_OFFSET);
		// Adds the zone and daylight offsets to UTC millis, so reading the result as UTC shows
		// local time. At UTC+2 with DST in effect, it adds 10,800,000 ms.
		long localMsSince1970 = cal.getTimeInMillis() + zone + dst;
		return localMsSince1970;
	}

	/**
	 * creates time string in this format:
	 * mm/dd  hh:mm:ss
	 */
	public static String createTimeStr(boolean withDate) {
		GregorianCalendar calendar = new GregorianCalendar();
		TextUtil.empty(m_dateStrBuffer);
		if(withDate){
			// Calendar.MONTH is zero based
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			m_dateStrBuffer.append(month); m_dateStrBuffer.append("/");
			m_dateStrBuffer.append(day);   m_dateStrBuffer.append("  ");
		}
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);
		// Fields are not zero-padded: 5 March at 09:05:07 with withDate gives "3/5  9:5:7".
		m_dateStrBuffer.append(hour);  	 m_dateStrBuffer.append(":");
		m_dateStrBuffer.append(minutes); m_dateStrBuffer.append(":");
		m_dateStrBuffer.append(seconds);

		return m_dateStrBuffer.toString();
	}
}
