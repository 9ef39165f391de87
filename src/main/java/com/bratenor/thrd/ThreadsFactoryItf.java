/*
 * Factory for critical sections and for handing WfAsyncItf operations to another thread; both
 * calls may fail with WfException.
 */
package com.bratenor.thrd;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * Factory for threading objects
 */
public interface ThreadsFactoryItf extends WfUnknownItf
{
	CriticalItf CreateCritical() throws WfException;

	/**
	 * Runs asyncOperation.StartLongOperation() apart from the caller's thread.
	 */
	void LaunchAsyncOperation(WfAsyncItf asyncOperation) throws WfException;
}
