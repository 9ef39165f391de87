/*
 * Runs one HTTP GET probe as a Callable on a worker thread and classifies the outcome as Internet,
 * Captive or Failed. call delegates to verifyInternet, which builds a client with redirects
 * disabled and every timeout set to m_timeout. A 200 response goes to verifyWeFiContent or
 * verifyFavicon, depending on the flag. A 302 on the flagged probe means Captive, and any other
 * status or I/O exception leaves Failed. The request and client are kept in fields so that abort
 * can cancel them from another thread, but abort works only once verifyInternet has created both.
 */
package logic.connectionverify;

import android.util.Log;

import com.bratenor.sdk.util.TextUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

import logic.LoggerWrapper;
import logic.WiFiOnLogic.INetTestRes;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import util.LogSection;

public class VerifyUnit implements Callable<INetTestRes> {

	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WiFiOnLogic);

	/**
	 * Null until verifyInternet assigns it.
	 */
	private HttpGet m_httpGet = null;
	private DefaultHttpClient m_httpClient = null;
	private URI m_uri;
	private int m_timeout;
	/**
	 * True selects the text check on the page body and enables the rule that treats a 302 as
	 * Captive.
	 */
	private boolean m_isWeFiUrl;

	public VerifyUnit(URI uri, int timeout, boolean isWeFiUrl)
	{
		m_uri = uri;
		m_timeout = timeout;
		m_isWeFiUrl = isWeFiUrl;
	}
	

	@Override
	public INetTestRes call() throws Exception {

		INetTestRes result = verifyInternet();

		LOG.i("VerifyUnit {", m_uri , "} is done! result=", result.name());

		return result;	
	}
	
	
	private INetTestRes verifyInternet() 
	{
		INetTestRes inetResult = INetTestRes.Failed;

		long passedMilliseconds = 0;

		LOG.i("verifyInternet START: ", ", url=", m_uri.toString(), ",timeout=", m_timeout, ",isWeFi=",m_isWeFiUrl );




		m_httpGet = new HttpGet(m_uri);

		/* Sets connection parameters. */
		HttpParams params = new BasicHttpParams();
		// The same value governs the wait for a pooled connection, the connect, and each socket
		// read; each can expire on its own, so one probe can run longer than m_timeout in total.
		ConnManagerParams.setTimeout(params, m_timeout);
		HttpConnectionParams.setStaleCheckingEnabled(params, false);

		/* Sets socket buffer size. */
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		HttpConnectionParams.setConnectionTimeout(params, m_timeout); 

		/* Sets the timeout (in milliseconds) to use when socket is waiting for data. */
		HttpConnectionParams.setSoTimeout(params, m_timeout);

		/* Disallow redirects as part of http client in order to detect captive portal */ 
		HttpClientParams.setRedirecting(params, false);				        	    




		try 
		{
			// Holds the start time until an exception handler turns it into elapsed time.
			passedMilliseconds = System.currentTimeMillis();
			m_httpClient = new DefaultHttpClient(params);
			HttpResponse response = m_httpClient.execute(m_httpGet);




			int ResponseCode = response.getStatusLine().getStatusCode();
			LOG.i("VerifyUnit received ResponseCode=", ResponseCode);


			if (ResponseCode == 200)
			{
				HttpEntity httpEntity = response.getEntity();
				if(m_isWeFiUrl)
				{
					// WeFi test URL
					inetResult = verifyWeFiContent(httpEntity);
				}
				else
				{
					//favicon	        
					inetResult = verifyFavicon(httpEntity);
				}
			}
			else
			{
				// Any other non-200 code, or a 302 from a favicon probe, leaves Failed; for
				// example, a 301 from the page probe gives Failed.
				if (ResponseCode == 302 && m_isWeFiUrl)
				{
					inetResult = INetTestRes.Captive;
				}								
			}
		}                       
		catch (ClientProtocolException e)
		{
			long newTime;
			newTime = System.currentTimeMillis();
			// For example, a start of 1000 and a failure at 1350 give 350 ms, which is logged.
			passedMilliseconds = newTime - passedMilliseconds;


			LOG.w("Test INET exception ", Log.getStackTraceString(e), " passedMilliseconds=", passedMilliseconds, " m_timeout=", m_timeout);
		}
		catch (UnknownHostException e)
		{
			long newTime;
			newTime = System.currentTimeMillis();
			passedMilliseconds = newTime - passedMilliseconds;


			LOG.i("[Test INET] Host is unresolved (DNS unreachable) - ", m_uri, " passedMilliseconds=",passedMilliseconds, " m_timeout=", m_timeout);
		}
		catch (IOException e) 
		{
			long newTime;
			newTime = System.currentTimeMillis();
			passedMilliseconds = newTime - passedMilliseconds;


			LOG.w("Test INET exception ", Log.getStackTraceString(e), " passedMilliseconds=", passedMilliseconds, " m_timeout=", m_timeout);
		}
		finally
		{		
			// Runs on every path to release the client's connections; the client is null only if
			// its constructor threw.
			if (m_httpClient != null)
				m_httpClient.getConnectionManager().shutdown();    
		}

		LOG.i("verifyInternet FINISHED. isWeFi=", m_isWeFiUrl ,",Res Is=", inetResult );


		return inetResult;
	}
	
	
	
	
    private INetTestRes verifyFavicon(HttpEntity httpEntity)
    {
        INetTestRes inetResult =  INetTestRes.Failed;
    	
        // The content type is compared case-insensitively with the icon type, so any other type,
        // such as an HTML page served by a portal, gives Failed.
        String ct = httpEntity.getContentType().getValue();
        if (TextUtil.strEqualIgnoreCase(ct, "image/x-icon")) 
        {
            inetResult = INetTestRes.Internet;
        }
        return inetResult;
    }

    private INetTestRes verifyWeFiContent(HttpEntity httpEntity)
    {
        INetTestRes inetResult = INetTestRes.Failed;
    	
        if (httpEntity == null)
            return inetResult;
        
        DataInputStream httpReader = null;
        String line = null;            	            
        try
        {
            httpReader = new DataInputStream (httpEntity.getContent());
            // Only the first line is checked: the expected marker line gives Internet, and any
            // other line gives Captive, because a 200 with foreign content points to an
            // intercepting page.
            line = httpReader.readLine();                            
            if (TextUtil.strEqualIgnoreCase(line, "makat shemesh 4"))
                inetResult = INetTestRes.Internet;
            else
                inetResult = INetTestRes.Captive;                            
        } 
        catch (IOException e) 
        {
            // A read failure leaves the result at Failed.
            LOG.w(Log.getStackTraceString(e));
        } finally {
            try {
            	if (httpReader != null) {
            		httpReader.close();
            	}
            } catch (IOException e) {
                LOG.w("Could not close the stream used for verifying internet connection - ", Log.getStackTraceString(e));
            }
        }       
    	return inetResult;
    }

	/**
	 * Cancels an in-flight request from another thread; both fields must already be set by
	 * verifyInternet.
	 */
	void abort() {
		m_httpGet.abort();
		m_httpClient.getConnectionManager().shutdown();
	}

	
}
