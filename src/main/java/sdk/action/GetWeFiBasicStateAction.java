/*
 * Answers a client's basic state query by sending the current state through
 * onWeFiBasicStateReceived; the value comes from the shared events handler at run time, not at
 * construction.
 */
package sdk.action;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import sdk.SdkEventsHandler;

public class GetWeFiBasicStateAction extends SdkDirectRunnable 
{
	public GetWeFiBasicStateAction( WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr )
	{
		super( clntId, sdkEvntsHndlr );
	}
	
	@Override
	public void activate( IWeFiClientCallback callback ) throws RemoteException 
	{
		callback.onWeFiBasicStateReceived( state() );
	}

	@Override
	public boolean nullCallbackAllowed() 
	{
		return false;
	}
}
