/*
 * Answers a client's extended state query by passing the events handler's current state to
 * onWeFiExtendedStateReceived, logging after the call returns.
 */
package sdk.action;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import sdk.SdkEventsHandler;

public class GetWeFiExtendedStateAction extends SdkDirectRunnable 
{
	public GetWeFiExtendedStateAction( WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr )
	{
		super( clntId, sdkEvntsHndlr );
	}

	@Override
	public void activate( IWeFiClientCallback callback ) throws RemoteException 
	{
		callback.onWeFiExtendedStateReceived( state() );
		// Logged only when the callback did not throw, since a RemoteException skips this line.
		LOG.i("called onWeFiExtendedStateReceived");
	}

	@Override
	public boolean nullCallbackAllowed() 
	{
		return false;
	}
}
