/*
 * Removes one client from the client collection by its id; the client gets no reply, and an
 * unknown id only produces a warning.
 */
package sdk.action;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import sdk.SdkClient;
import sdk.SdkEventsHandler;

public class unregAction extends SdkDirectRunnable 
{
	public unregAction( WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr )
	{
		super( clntId, sdkEvntsHndlr );
	}

	@Override
	public void activate( IWeFiClientCallback callback) throws RemoteException 
	{
		SdkClient clnt = clntsColl().removeClient( m_clntId );
		if( clnt == null )
		{
			LOG.w("Could not unregsiter client - id=", m_clntId.toString() );
		}
	}

	/**
	 * Returns true because activate never touches the callback.
	 */
	@Override
	public boolean nullCallbackAllowed() 
	{
		return true;
	}
}
