/*
 * Broadcast action that sends an extended state, fixed when the action is built, to clients
 * through onApListRefreshed under the matching flag. Each call to activate first calls setLastUse
 * with REFRESH on the shared delay map and only then invokes the callback. The map is therefore
 * updated once per callback delivered, not once per broadcast.
 */
package sdk.callback;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;

import sdk.RequiredDelayActions;
import sdk.RequiredDelayActionsMap;
import sdk.SdkClientsSmartCollection;

public class ApListRefreshedAction extends BroadcastRunnable {
	private WeFiExtendedState m_weFiExtendedState;
	private RequiredDelayActionsMap m_timedActions;

	public ApListRefreshedAction(SdkClientsSmartCollection clntsColl, WeFiExtendedState state, RequiredDelayActionsMap tActns) {
		super(clntsColl);
		m_weFiExtendedState = state;
		m_timedActions=tActns;
	}

	@Override
	public void activate(IWeFiClientCallback callback) throws RemoteException {
	    m_timedActions.setLastUse(RequiredDelayActions.REFRESH);
		callback.onApListRefreshed(m_weFiExtendedState);
	}

	 @Override
	   protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onApListRefreshed; 
	}

@Override
public boolean nullCallbackAllowed() {
	
	return false;
}
	
}
