/*
 * Like the plain connect action but also passes a password: with WiFi on, the BSSID and password
 * go to the engine's connect; with WiFi off, the client gets a WIFI_OFF end reason and the current
 * state, and nothing is sent to the engine.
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

public class ConnectWithPassAction extends SdkDirectRunnable 
{
	private WeFiAPInfo m_apInfo;
	/**
	 * Held as given and passed on unchanged; it is not logged here.
	 */
	private String m_password;
	
	public ConnectWithPassAction( WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr, WeFiAPInfo apInfo, String pass )
	{
		super( clntId, sdkEvntsHndlr );
		m_apInfo = apInfo;
		m_password = pass;
	}

	@Override
	public void activate( IWeFiClientCallback callback ) throws RemoteException 
	{
		// Connect passes only permitted when WiFi is ON !!
		if( Engine.wifiCmds().isOn() )
		{
			Sdk2Engine.connect( m_apInfo.getBSSID(), m_password );
		}
		else
		{
			callback.onConnectRequestEnded( WeFiConnectEndReason.WIFI_OFF, state() );
		}
	}

	@Override
	public boolean nullCallbackAllowed() 
	{
		return false;
	}
}
