package com.bratenor.net;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;

/**
 * Starts asynchronous HTTP GET and POST requests whose results arrive through
 * WfHttpDataReceiverItf callbacks. The Ex variants add a TConnType that selects the connection to
 * use; the others take none. flags has no defined values, and WfBandwidthFinder passes 0. The
 * context argument is handed back to the receiver callbacks of that request, which lets a caller
 * tell an old request's callbacks from the current one's. WfBandwidthFinder passes a boxed action
 * index and casts it back to Integer, so the context must come back unchanged. Each Issue call may
 * throw WfException, depending on the implementation. A client may refuse to start while IsActive
 * returns true. Cancel stops the current request so the same client can be reused, for instance
 * with another URL.
 */
public interface WfHttpClientItf extends WfUnknownItf {

	/**
	 * Creates & starts an HTTP client that performs the GET request and leads the data to dataReceiver.
	 * 
	 * @param url is the file to get from server
	 * @param dataReceiver is the client of the client, who receives notice on received data
	 * @param flags are currently none. Reserved for future use
	 * @param platformData is used by platform network component and can be used for binding to connection, etc.
	 * @param context is a context that is maintained by the HTTP client and is used as received data context.
	 * 
	 * @throws WfException - implementation dependent. could be related to invalid parameters or internal error.
	 */
	void IssueHttpGet(String url, WfHttpDataReceiverItf dataReceiver, int flags, Object platformData, Object context) throws WfException;
	
	/**
	 * Creates & starts an HTTP client that performs the GET request and leads the data to dataReceiver.
	 * 
	 * @param url is the file to get from server
	 * @param dataReceiver is the client of the client, who receives notice on received data
	 * @param flags are currently none. Reserved for future use
	 * @param connType indicates which connection type to use. Useful for bandwidth finder.
	 * @param platformData is used by platform network component and can be used for binding to connection, etc.
	 * @param context is a context that is maintained by the HTTP client and is used as received data context.
	 * 
	 * @throws WfException - implementation dependent. could be related to invalid parameters or internal error.
	 */
	void IssueHttpGetEx(String url, WfHttpDataReceiverItf dataReceiver, int flags, TConnType connType,
						Object platformData, Object context) throws WfException;

	/**
	 * Creates & starts an HTTP client that performs the POST request. Supplies data from the dataSupplier and leads the reply to receiver.
	 * 
	 * @param url is the file to get from server
	 * @param contentType indicate the content type.
	 * @param dataSupplier supplies data
	 * @param receiver is the client of the client, who receives notice on received data
	 * @param flags are currently none. Reserved for future use
	 * @param platformData is used by platform network component and can be used for binding to connection, etc.
	 * @param context is a context that is maintained by the HTTP client and is used as received data and data supplier context.
	 * 
	 * @throws WfException - implementation dependent. could be related to invalid parameters or internal error.
	 */
	void IssueHttpPost(String url, String contentType, WfHttpDataSupplierItf dataSupplier, WfHttpDataReceiverItf receiver, int flags, Object platformData, Object context) throws WfException;
	
	/**
	 * Creates & starts an HTTP client that performs the POST request. Supplies data from the dataSupplier and leads the reply to receiver.
	 * 
	 * @param url is the file to get from server
	 * @param contentType indicate the content type.
	 * @param dataSupplier supplies data
	 * @param receiver is the client of the client, who receives notice on received data
	 * @param flags are currently none. Reserved for future use
	 * @param connType indicates which connection type to use. Useful for bandwidth finder.
	 * @param platformData is used by platform network component and can be used for binding to connection, etc.
	 * @param context is a context that is maintained by the HTTP client and is used as received data and data supplier context.
	 * 
	 * @throws WfException - implementation dependent. could be related to invalid parameters or internal error.
	 */
	void IssueHttpPostEx(String url, String contentType, WfHttpDataSupplierItf dataSupplier, WfHttpDataReceiverItf receiver, int flags, TConnType connType, Object platformData, Object context) throws WfException;
	
	/** 
	 * The HTTP Client may not start issue if it is already active.
	 */
	boolean IsActive();
	
	/** Call this routine whenever you want to close the HTTP client at its current state.
	 * For example, in case your client always uses a single GET/POST action but wants to change the URL.
	 */
	void Cancel();
	
	/** Indicate whether client should follow redirection */
	void FollowRedirection(boolean doFollow);
	

}
