/*
 * Broadcast action that forwards a basic state through onWiFiStateChanged under the matching flag.
 * Each activate first calls setLastUse with WIFI_ON_OFF on the shared delay map and then invokes
 * the callback. The map is therefore updated once for each client reached.
 */
package sdk.callback;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;

import sdk.RequiredDelayActions;
import sdk.RequiredDelayActionsMap;
import sdk.SdkClientsSmartCollection;

public class WiFiStateChanged extends BroadcastRunnable {
	private WeFiBasicState m_wefiBasicState;
	private RequiredDelayActionsMap m_timedActions;

	public WiFiStateChanged(SdkClientsSmartCollection clntsColl, WeFiBasicState state, RequiredDelayActionsMap tActns) {
		super(clntsColl);
		m_wefiBasicState = state;
		m_timedActions = tActns;
	}

	@Override
	public void activate(IWeFiClientCallback callback) throws RemoteException {
	    // This call comes before the callback, so the map is updated even if onWiFiStateChanged
	    // then throws RemoteException.
	    m_timedActions.setLastUse(RequiredDelayActions.WIFI_ON_OFF);
		callback.onWiFiStateChanged(m_wefiBasicState);
	}

	 @Override
	   protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onWiFiStateChanged; 
	}

@Override
public boolean nullCallbackAllowed() {
	
	return false;
}

}
