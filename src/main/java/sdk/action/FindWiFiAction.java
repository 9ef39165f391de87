/*
 * Forwards a finished WiFi search to one client: the result code and access point list stored at
 * construction are passed unchanged to onFindWiFiResult, with no state attached.
 */
package sdk.action;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiFindWiFiResult;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import sdk.SdkEventsHandler;

public class FindWiFiAction extends SdkDirectRunnable 
{
	private WeFiFindWiFiResult m_findResult;
	/**
	 * Passed through as is, so a null or empty array reaches the client in that form.
	 */
	private WeFiAPInfo[] m_apList;
	
	public FindWiFiAction( WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr, WeFiFindWiFiResult findResult, WeFiAPInfo[] apList )
	{
		super( clntId, sdkEvntsHndlr );
		m_findResult = findResult;
		m_apList = apList;
	}

	@Override
	public void activate( IWeFiClientCallback callback ) throws RemoteException 
	{
		callback.onFindWiFiResult( m_findResult, m_apList );
	}

	@Override
	public boolean nullCallbackAllowed() 
	{
		return false;
	}
}
