/*
 * Adapts a WfAsyncItf to Runnable so a Thread runs its StartLongOperation.
 */
package com.bratenor.cross.factories.thrd;

import com.bratenor.thrd.WfAsyncItf;

public class WfAsyncThread implements Runnable
{
	private WfAsyncItf	m_asyncOperation;
	
	public WfAsyncThread(WfAsyncItf asyncOperation) {
		m_asyncOperation = asyncOperation;
	}
	public void run() {
		m_asyncOperation.StartLongOperation();	
	}

}
