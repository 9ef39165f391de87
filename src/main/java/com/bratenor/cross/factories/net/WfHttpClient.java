/*
 * Runs one HTTP GET or POST at a time for its caller. Each Issue call checks under the object lock
 * that no request is active, builds a WfHttpThread with the current redirect setting, and starts
 * it on a new named thread. The m_active flag, guarded by the same lock, rejects a second Issue
 * call and late FollowRedirection calls. It is set when a worker starts and cleared only by
 * Cancel, which interrupts the worker.
 */
package com.bratenor.cross.factories.net;

import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfHttpDataSupplierItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;

/**
 * Implementation of the HTTP client capabilities needed by the WeFi Communicator library.
 * The methods of this interface are all non-blocking, so the actual work will take place
 * on a background thread, with the caller being informed of the completion using callback
 * methods.
 *
 */
public class WfHttpClient implements WfHttpClientItf {

	/**
	 * Static counter used only to number worker thread names, bumped on each start.
	 */
	private static int m_threadCounter = 1;

	private Thread m_httpThread;
	private boolean m_followRedirect;
	private boolean m_active;

	public WfHttpClient() {
		m_followRedirect = false;
		m_active = false;
	}
	
	@Override
	public void Cancel() {
		// Interrupting is the only stop signal. WfHttpThread polls the interrupt flag between
		// steps and then ends with a general error, still calling OnComplete.
		synchronized(this) {
			if (m_active) {
				m_httpThread.interrupt();
				m_active = false;
			}
		}
	}

	@Override
	public void FollowRedirection(boolean doFollow) {
		synchronized(this) {
			if (m_active) {
				// The redirect choice is copied into the worker at Issue time, so a change while
				// active could not take effect.
				throw new IllegalStateException("Java HTTP client asked to follow redirection after already started");
			}
			m_followRedirect = doFollow;
		}
	}

	@Override
	public boolean IsActive() {
		synchronized(this) {
			return m_active;
		}
	}

	/**
	 * Called only while IssueHttpGetEx or IssueHttpPostEx holds the lock, so the thread field, the
	 * counter and the flag change together.
	 */
	private void raiseHttpThread(WfHttpThread thread) {
		m_httpThread = new Thread(thread, "WfHttpClient("+m_threadCounter+")");
		++m_threadCounter;
		m_httpThread.start();
		m_active = true;
	}


	@Override
	public void IssueHttpGet(String url, WfHttpDataReceiverItf dataReceiver, int timeoutMilli, Object platformData,
			Object context) throws WfException {
		// connType is not forwarded to WfHttpThread, so CNT_WIFI here does not affect the request.
		IssueHttpGetEx(url, dataReceiver, timeoutMilli, TConnType.CNT_WIFI, platformData, context);
	}

	@Override
	public void IssueHttpGetEx(String url, WfHttpDataReceiverItf dataReceiver, int timeoutMilli, TConnType connType,
			Object platformData, Object context) throws WfException {
		synchronized(this) {
			if (m_active) {
				throw new WfException("already active");
			}

			// A GET passes no content type and no data supplier, so the worker writes no request
			// body.
			WfHttpThread httpThread = new  WfHttpThread(WfHttpMethod.HTTP_GET, m_followRedirect,
					url, null, null, dataReceiver, timeoutMilli, platformData, context);
			raiseHttpThread(httpThread);
		}

	}

	@Override
	public void IssueHttpPost(String url, String contentType, WfHttpDataSupplierItf dataSupplier,
			WfHttpDataReceiverItf dataReceiver, int timeoutMilli, Object platformData, Object context) 
					throws WfException {
		IssueHttpPostEx(url, contentType, dataSupplier, dataReceiver, timeoutMilli, TConnType.CNT_WIFI, 
				platformData, context);
	}

	@Override
	public void IssueHttpPostEx(String url, String contentType, WfHttpDataSupplierItf dataSupplier,
			WfHttpDataReceiverItf dataReceiver, int timeoutMilli, TConnType connType, Object platformData, 
			Object context) throws WfException {
		synchronized(this) {
			if (m_active) {
				throw new WfException("already active");
			}

			WfHttpThread httpThread = new  WfHttpThread(WfHttpMethod.HTTP_POST, m_followRedirect,
					url, contentType, dataSupplier, dataReceiver, timeoutMilli, 
					platformData, context);
			raiseHttpThread(httpThread);
		}
	}
}
