/*
 * Broadcast action that carries an extended state captured at construction and hands it to
 * onWeFiAutoModeChangedExtended for each callback, under the extended auto-mode flag.
 */
package sdk.callback;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;

import sdk.SdkClientsSmartCollection;

public class WeFiAutoModeChangedExtendedAction extends BroadcastRunnable {
	private WeFiExtendedState m_weFiExtendedState;

	public WeFiAutoModeChangedExtendedAction(SdkClientsSmartCollection clntsColl, WeFiExtendedState state) {
		super(clntsColl);
		m_weFiExtendedState = state;
	}

	/**
	 * The same state object is passed to every callback, because the field is never reassigned.
	 */
	@Override
	public void activate(IWeFiClientCallback callback) throws RemoteException {
		callback.onWeFiAutoModeChangedExtended(m_weFiExtendedState);
	}

	 @Override
	   protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onWeFiAutoModeChangedExtended; 
	}

@Override
public boolean nullCallbackAllowed() {
	
	return false;
}
	
}
