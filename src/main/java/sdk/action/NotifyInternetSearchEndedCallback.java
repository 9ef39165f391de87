/*
 * Tells one client that an internet search has ended, sending the stored end reason together with
 * the current state through onInternetSearchEndedBasic.
 */
package sdk.action;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSearchEndReason;

import sdk.SdkEventsHandler;

public class NotifyInternetSearchEndedCallback extends SdkDirectRunnable 
{
	/**
	 * Final and set once; the state is read later, in activate, so it reflects the moment the
	 * action runs.
	 */
	private final WeFiSearchEndReason m_searchEndReason;
	
	public NotifyInternetSearchEndedCallback(WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr, WeFiSearchEndReason reason )
	{
		super( clntId, sdkEvntsHndlr );
		m_searchEndReason = reason;
	}
	
	@Override
	public void activate( IWeFiClientCallback callback ) throws RemoteException 
	{
		callback.onInternetSearchEndedBasic( m_searchEndReason, state() );
	}

	@Override
	public boolean nullCallbackAllowed() 
	{
		return false;
	}
}
