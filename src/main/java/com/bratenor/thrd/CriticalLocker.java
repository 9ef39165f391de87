/*
 * Stateless object, made only through Create because the constructor is private.
 */
package com.bratenor.thrd;

/**
 * A lock object; callers synchronize on it.
 */
public class CriticalLocker
{
	public static CriticalLocker Create()
	{
		return new CriticalLocker();
	}

	private CriticalLocker()
	{
	}
}
