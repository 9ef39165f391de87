/*
 * Handles a client's request to join an access point: when WiFi is on it hands the access point's
 * BSSID to the engine, otherwise it answers the client at once with a WIFI_OFF end reason and the
 * current extended state.
 */
package sdk.action;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import logic.Engine;

import sdk.Sdk2Engine;
import sdk.SdkEventsHandler;

public class ConnectAction extends SdkDirectRunnable 
{
	private WeFiAPInfo m_apInfo;
	
	public ConnectAction( WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr, WeFiAPInfo apInfo )
	{
		super( clntId, sdkEvntsHndlr );
		m_apInfo = apInfo;
	}

	@Override
	public void activate( IWeFiClientCallback callback) throws RemoteException 
	{
		// With WiFi on, activate makes no callback itself; only the off path answers the client.
		if( Engine.wifiCmds().isOn() )
		{
			Sdk2Engine.connect( m_apInfo.getBSSID() );  
		}
		else
		{
			callback.onConnectRequestEnded(WeFiConnectEndReason.WIFI_OFF, state() );
		}
	}

	@Override
	public boolean nullCallbackAllowed() 
	{
		return false;
	}
}
