/*
 * Thread-shared counter backed by AtomicInteger; Create is the only way to get one, because the
 * constructor is private.
 */
package com.bratenor.thrd;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A 32 bit counter that may be changed from several threads.
 */
public class CriticalInt32
{
	public static CriticalInt32 Create(int initialValue)
	{
		return new CriticalInt32(initialValue);
	}

	/**
	 * Adds one and returns the new value.
	 */
	public int Increment()
	{
		// An atomic read-modify-write, so two threads starting from 5 get 6 and 7, never both 6.
		return mValue.incrementAndGet();
	}

	private CriticalInt32(int initialValue)
	{
		mValue = new AtomicInteger(initialValue);
	}

	private final AtomicInteger mValue;
}
