/*
 * Delivers a stored connect end reason to one client's callback, paired with the current extended
 * state read when the action runs, not when it was built.
 */
package sdk.action;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import sdk.SdkEventsHandler;

public class ConnectRequestEnded extends SdkDirectRunnable 
{
	private WeFiConnectEndReason m_reason;
	
	public ConnectRequestEnded( WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr, WeFiConnectEndReason reason )
	{
		super( clntId, sdkEvntsHndlr );
		m_reason = reason;
	}
	
	@Override
	public void activate( IWeFiClientCallback callback ) throws RemoteException 
	{
		callback.onConnectRequestEnded( m_reason, state() );
	}

	/**
	 * Returns false because activate calls the callback without a null check.
	 */
	@Override
	public boolean nullCallbackAllowed() 
	{
		return false;
	}
}
