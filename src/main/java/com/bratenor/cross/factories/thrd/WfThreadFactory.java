package com.bratenor.cross.factories.thrd;

import com.bratenor.thrd.CriticalItf;
import com.bratenor.thrd.ThreadsFactoryItf;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.xcpt.WfException;

/**
 * Thread factory implementation
 * Launches async operations, each on its own named thread
 *  
 */
public class WfThreadFactory implements ThreadsFactoryItf
{
	private  int	m_threadCounter;
	
	/*
	  @see com.bratenor.thrd.ThreadsFactoryItf#CreateCritical()
	*/
	@Override
	public CriticalItf CreateCritical() throws WfException {
		// This always throws an unchecked exception rather than WfException, so callers catching
		// WfException will not see it.
		throw new UnsupportedOperationException("CreateCritical not yet supported on WeFi for Android");
	}

	/*
	  @see com.bratenor.thrd.ThreadsFactoryItf#LaunchAsyncOperation(com.bratenor.thrd.WfAsyncItf)
	*/
	@Override
	public void LaunchAsyncOperation(WfAsyncItf asyncOperation) throws WfException {
        WfAsyncThread asyncThread = new WfAsyncThread(asyncOperation);
        int threadCounter;
		// The increment is done under the lock so two concurrent launches never get the same
		// number. The Thread is built outside the lock.
		synchronized (this) {																// make sure unique thread name
			threadCounter = ++m_threadCounter;
		}
		Thread t = new Thread(asyncThread, "WfAsyncThread(" + threadCounter + ")");
		t.start();
	}

}
