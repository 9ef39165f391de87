/*
 * Performs a single HTTP request on the thread that runs it and feeds the response to a data
 * receiver in order: status code, then each header, then body chunks, then OnComplete with the
 * outcome. For a POST it first streams the request body from the data supplier. A receiver answer
 * other than HPD_CONTINUE, or a set interrupt flag, throws a WfException, which ends the run as a
 * general error. Socket timeouts, refused connections and unknown hosts map to their own results,
 * and the finally block reports the result whenever a receiver exists.
 */
package com.bratenor.cross.factories.net;

import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfHttpDataSupplierItf;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class WfHttpThread implements Runnable {

	private WfHttpMethod m_method;
	private boolean m_followRedirect;
	private String m_url;
	private String m_contentType;
	private WfHttpDataSupplierItf m_dataSupplier;
	private WfHttpDataReceiverItf m_dataReceiver;
	private int m_timeout;
	private Object m_context;
	/**
	 * Starts as general error and becomes OK or connection-closed only at the end of processBody;
	 * every catch overwrites it.
	 */
	private TWfHttpResult m_result;

	public WfHttpThread(WfHttpMethod method, boolean followRedirect, String url, String contentType,
			WfHttpDataSupplierItf dataSupplier, WfHttpDataReceiverItf dataReceiver, int timeoutMilli,
			Object platformData, Object context) throws WfException {
		m_method = method;
		m_followRedirect = followRedirect;
		m_url = url;
		m_contentType = contentType;
		m_dataSupplier = dataSupplier;
		m_dataReceiver = dataReceiver;
		m_timeout = timeoutMilli;
		m_context = context;
		m_result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
	}

	@Override
	public void run() {
		try {
			// With no receiver nothing can be reported, so the run stops here and the finally
			// block skips OnComplete.
			if (m_dataReceiver == null) {
				throw new WfException("data receiver is null");
			}
			
			URL url = new URL(m_url);
			HttpURLConnection connection = PrepareConnection(url);

			PreparePostRequest(connection);
			
			connection.connect();
			checkIfThreadCancelled();

			int responseCode = connection.getResponseCode();
			String currentURL = connection.getURL().toString();
			THttpProgressDecision progress = m_dataReceiver.HttpDataReceiver_OnReturnCode(
					responseCode, currentURL, m_context);
			// Any decision other than HPD_CONTINUE aborts the request before the headers are read.
			checkIfCallackCancelled(progress);

			// This is -1 when the server sends no Content-Length; processBody uses it to detect
			// the last part.
			int contentLength = connection.getContentLength();

			progress = processHeaders(connection);
			checkIfCallackCancelled(progress);

			checkIfThreadCancelled();
			processBody(connection, contentLength);
		}
		catch (SocketTimeoutException e) {
			m_result = TWfHttpResult.WF_HTTP_TIMEOUT;
		}
		catch (ConnectException e) {
			m_result = TWfHttpResult.WF_HTTP_CONNECTION_REFUSED;
		}
		catch (UnknownHostException e) {
			m_result = TWfHttpResult.WF_HTTP_UNRESOLVED_HOST;
		}
		catch (Exception e) {
			m_result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
		}
		finally {
			if (m_dataReceiver != null) {
				m_dataReceiver.HttpDataReceiver_OnComplete(m_result, m_context);
			}
		}
	}

	private void processBody(HttpURLConnection connection, int contentLength) throws IOException,
			WfException {
		InputStream in = null;
		boolean lengthValid = false;
		// Example: Content-Length 2500 read as 1024, 1024 and 452 bytes brings total_count to 2500
		// on the third read, which is flagged lastPart.
		if (contentLength != -1) {
			lengthValid = true;
		}
		
		byte[] bytes = new byte[1024];
		try {
			int total_count = 0;
			boolean lastPart = false;
			in = connection.getInputStream();
			int count = 0;
			while (count != -1) {
				// The same buffer is refilled on every read, so the receiver must copy the bytes
				// before OnBodyPart returns.
				count = in.read(bytes);
				checkIfThreadCancelled();
				if (count != -1) {
					total_count += count;
					if (lengthValid) {
						if (contentLength == total_count) {
							lastPart = true;
						}
					}
					THttpProgressDecision progress = m_dataReceiver.HttpDataReceiver_OnBodyPart(
							bytes, count, lastPart, m_context);
					checkIfCallackCancelled(progress);
				}
				else {
					// End of stream is accepted once the full length has arrived, when the length
					// is unknown, or when zero was announced; otherwise the body was cut short.
					if (lastPart || !lengthValid || contentLength == 0) {
						break;
					}
					else {
						throw new WfException("illegal state while getting response body");
					}
				}
			}
			// without a known length, or with an announced empty body, signal the end of the body
			// with an empty last part
			if (!lengthValid || contentLength == 0) {
				THttpProgressDecision progress = m_dataReceiver.HttpDataReceiver_OnBodyPart(
						null, 0, true, m_context);
				checkIfCallackCancelled(progress);
			}
			m_result = TWfHttpResult.WF_HTTP_OK;
			// Example: Content-Length 0 followed by 10 actual bytes reaches this point with
			// total_count 10, giving WF_HTTP_CONNECTION_CLOSED.
			if (total_count != contentLength && lengthValid) {
				m_result = TWfHttpResult.WF_HTTP_CONNECTION_CLOSED;
			}
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private THttpProgressDecision processHeaders(HttpURLConnection connection) {
		THttpProgressDecision progress = THttpProgressDecision.HPD_CONTINUE;
		// Index 0 holds the status line, whose key is null, so headers start at 1, and the first
		// null key ends the list.
		int idx = 1;
		while (progress == THttpProgressDecision.HPD_CONTINUE) {
			String key = connection.getHeaderFieldKey(idx);
			String val = connection.getHeaderField(idx);
			if (key == null) {
				break;
			}

			progress = m_dataReceiver.HttpDataReceiver_OnHeader(key, val, m_context);
			idx++;
		}
		// This is HPD_CONTINUE when every header was accepted.
		return progress;
	}

	private HttpURLConnection PrepareConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setInstanceFollowRedirects(m_followRedirect);
		// The same timeout applies to connecting and to each read separately, so a whole request
		// can take longer than m_timeout.
		connection.setConnectTimeout(m_timeout);
		connection.setReadTimeout(m_timeout);

		connection.setUseCaches(false);
		connection.setAllowUserInteraction(false);
		return connection;
	}

	private void PreparePostRequest(HttpURLConnection connection)
			throws Exception {
		OutputStream out = null;
		if (m_method == WfHttpMethod.HTTP_POST) {
			try {
				connection.setDoInput(true);
				connection.setDoOutput(true);

				connection.setRequestMethod("POST");
				if (m_contentType != null) {
					connection.setRequestProperty("Content-Type", m_contentType);
				}

				if (m_dataSupplier != null) {
					// Content-Length is taken from the supplier and set before the stream is
					// opened.
					int total_length = m_dataSupplier.HttpDataSupplier_GetTotalDataLength();
					connection.setRequestProperty("Content-Length", "" +
							Integer.toString(total_length));

					out = connection.getOutputStream();

					int data_left = total_length;
					byte[] dataBuffer = new byte[1024];
					while (data_left > 0) {
						int count = m_dataSupplier.HttpDataSupplier_GetNextDataPart(dataBuffer, 1024);
						// A short part is treated as the last one. Example: a total of 3000 sends
						// 1024 and 1024, leaving 952; a 952-byte part then ends the loop.
						if (count < 1024) {
							data_left = 0;
						}
						else {
							data_left -= count;
						}
						out.write(dataBuffer, 0, count);
					}
					out.flush();
					// The stream is closed here and again in finally, where any IOException is
					// ignored.
					out.close();
				}
			}
			finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private void checkIfThreadCancelled()
			throws WfException {
		// isInterrupted leaves the flag set; WfHttpClient.Cancel is what sets it.
		if (Thread.currentThread().isInterrupted()) {
			cancel("terminated due to thread cancellation");
		}
	}

	private void checkIfCallackCancelled(THttpProgressDecision progress)
			throws WfException {
		if (progress != THttpProgressDecision.HPD_CONTINUE) {
			cancel("cancelled by callback");
		}
	}

	/**
	 * Turns every stop reason into a WfException, which run() reports as WF_HTTP_GENERAL_ERROR.
	 */
	void cancel(String errMessage) throws WfException {
		throw new WfException(errMessage);
	}
}
