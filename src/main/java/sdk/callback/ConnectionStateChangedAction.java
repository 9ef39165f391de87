/*
 * Broadcast action that stores a basic state at construction and, in activate, passes that same
 * object to onConnectionStateChanged for each callback it is given. The field is never reassigned,
 * so every delivery from one action carries the state captured when the action was built.
 */
package sdk.callback;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;

import sdk.SdkClientsSmartCollection;

public class ConnectionStateChangedAction extends BroadcastRunnable {
	private WeFiBasicState m_weFiBasicState;

	public ConnectionStateChangedAction(SdkClientsSmartCollection clntsColl, WeFiBasicState state) {
		super(clntsColl);
		m_weFiBasicState = state;
	}

	@Override
	public void activate(IWeFiClientCallback callback) throws RemoteException {
		callback.onConnectionStateChanged(m_weFiBasicState);
	}

	 @Override
	   protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onConnectionStateChanged; 
	}

	@Override
	public boolean nullCallbackAllowed() {

		return false;
	}
	
}
