package com.bratenor.cross.factories.hessian;

import com.caucho.hessian.client.HessianProxyFactory;
import com.bratenor.hessian.THesResult;
import com.bratenor.hessian.WfHesClientItf;
import com.bratenor.hessian.WfHesResponseHandlerItf;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import wefi.cl.RequestV10;

/**
 * Implements {@link WfHesClientItf}.
 */
public class WeFiHesClient implements WfHesClientItf, Runnable {
	/**
	 * Shared by all instances; it only numbers the worker threads' names.
	 */
	private static final String mModule = "WeFiHesClient";

	private static int				m_threadCounter = 1;
	
	private String					mUrl = null;
	private String					mMethod = null;
	private Object					mRequest = null;
	private WfHesResponseHandlerItf mResponseHandler = null;
	private Object					mContext = null;
	
	private HessianProxyFactory		mFactory = null;
	private ClientRequestProxy		mProxy = null;
	private Thread					mThread = null;
	private boolean					mCancelled = false;

	// IMPLEMENTATION OF WfHesClientItf:
	
	@Override
	public void Send(String url, String method, Object request, 
			WfHesResponseHandlerItf responseHandler, long timeoutMilliSeconds, 
			Object platformData, Object context)
			throws WfException {
		synchronized (this) {
			// Each instance serves one Send: mThread is set here and never cleared, so any later
			// call throws.
			if (mThread != null) {
				throw new WfException("WeFiHesClient:Send: client already active");
			}
			mUrl = url;
			mMethod = method;
			mRequest = request;
			mResponseHandler = responseHandler;
			mContext = context;
			
			LogRequest();
			// The proxy is built on the calling thread, so a bad URL or factory failure surfaces
			// here as WfException before any thread starts.
			initHessianProxy(timeoutMilliSeconds);
			 
			mThread = new Thread (this, "WeFiHesClient("+m_threadCounter+")");
			++m_threadCounter;
			mThread.start();
		}
	}

	/**
	 * Cancel only suppresses the callback; the Hessian call itself runs to the end. run() delivers
	 * the response outside this lock, since the handler takes its own lock, under which it cancels;
	 * a response already under way when Cancel returns may still arrive, and ServerTalker drops it
	 * as out of context.
	 */
	@Override
	public void Cancel() {
		synchronized (this) {
			mCancelled = true;
		}
	}

	// IMPLEMENTATION OF Runnable:
	
	@Override
	public void run() {
		String err = null;
		// Stays WF_HES_CORRUPTED unless a non-null response came back, so a null reply counts as
		// failure.
		THesResult result = THesResult.WF_HES_CORRUPTED;
		Object response = null;
		
		try {
			if (mMethod.equals("handleMsgV10")) {
				response = mProxy.handleMsgV10((RequestV10)mRequest);
			}
			else {
				err = "Hessian method \""+mMethod+"\" is not supported";
			}
		}
		catch (Exception e) {
			err = "Failed to call hessian method \""+mMethod+"\": "+ e.toString();
		}
		
		if (response != null) {
			result = THesResult.WF_HES_OK;
		}
		
		if (result != THesResult.WF_HES_OK) {
			WfLog.Err(mModule, err);
		}
		
		boolean cancelled;
		synchronized (this) {
			cancelled = mCancelled;
		}
		if (!cancelled) {
			mResponseHandler.OnHessianResponse(this, result, response, mContext);
		}
	}

	// PRIVATE IMPLEMENTATION:
	
	private void initHessianProxy(long timeoutMilliSeconds) throws WfException {
		try {
			mFactory = new HessianProxyFactory();
			mFactory.setChunkedPost(false);
			mFactory.setDebug(false);
			mFactory.setReadTimeout(timeoutMilliSeconds);
	
			mProxy = (ClientRequestProxy) mFactory.create(ClientRequestProxy.class, mUrl);
		}
		catch (Throwable e) {
			throw new WfException(e.toString());
		}
	}
	
	private void LogRequest() {
		// 4 is the debug trace level
		if (WfLog.mLevel >= 4) {
			String req = "null";
			if (mRequest != null) {
				req = mRequest.getClass().getName();
			}
			WfLog.Debug(mModule, "Asked to send request:");
			WfLog.Debug(mModule, "  url     = "+mUrl);
			WfLog.Debug(mModule, "  method  = "+mMethod);
			WfLog.Debug(mModule, "  request = "+req);
		}
	}
}
