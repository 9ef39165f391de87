/*
 * Pairs an observer with the full path it was registered for. The private constructor leaves
 * Create as the only way in, and both fields stay fixed afterwards.
 */
package com.bratenor.conf;

class WfConfigObserverItem
{
	private String mFullPath;
	private WfConfigObserverItf mObserver;

	public static WfConfigObserverItem Create(String fullPath, WfConfigObserverItf observer)
	{
		WfConfigObserverItem self = new WfConfigObserverItem(fullPath, observer);
		return self;
	}

	public String GetFullPath()
	{
		return mFullPath;
	}

	public WfConfigObserverItf GetObserver()
	{
		return mObserver;
	}

	private WfConfigObserverItem(String fullPath, WfConfigObserverItf observer)
	{
		mFullPath = fullPath;
		mObserver = observer;
	}
}
