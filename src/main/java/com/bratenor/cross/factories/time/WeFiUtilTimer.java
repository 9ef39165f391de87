package com.bratenor.cross.factories.time;

import java.util.HashMap;
import java.util.Timer;

/**
 * Wrapper for the Android Utils parent-timer class
 * 
 *
 */
public class WeFiUtilTimer extends Timer  {

	private static HashMap<String, Integer>	m_counter = new HashMap<String, Integer>();
	
	/**
	 * Hidden c'tor. Use builder
	 * @param name of the new timer
	 */
	private WeFiUtilTimer(String name) {
		super(name);
	}

	/**
	 * find the next count of timer
	 * @param name of the timer
	 * @return the current count for this name
	 */
	private static  Integer getCount(String name)  {
		// Returns the count from before the increment, so the first timer for a name gets 0.
		Integer count = m_counter.get(name) ;
		if(count == null)
			count = new Integer(0);
		m_counter.put(name, new Integer(count.intValue()+1));
		return count;
		
	}
	
	/**
	 * new Timer builder
	 * @param name of the timer 
	 * @return the new timer
	 */
	public static WeFiUtilTimer create(String name) {
		String newName = String.format("%s(%d)", name, getCount(name));
		return new WeFiUtilTimer(newName);
	}
}
