/*
 * Broadcast action that holds an end reason and an extended state and forwards them through
 * onInternetSearchEndedExtended. It uses its own extended flag, separate from the one used by the
 * basic variant.
 */
package sdk.callback;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSearchEndReason;

import sdk.SdkClientsSmartCollection;

public class InternetSearchEndedExtendedAction extends BroadcastRunnable {
	private WeFiSearchEndReason m_reason;
	private WeFiExtendedState m_state;

	/**
	 * The third argument is stored in m_state and reaches clients unchanged.
	 */
	public InternetSearchEndedExtendedAction(SdkClientsSmartCollection clntsColl, WeFiSearchEndReason reason, WeFiExtendedState basicState) {
		super(clntsColl);
		m_reason = reason;
		m_state  = basicState;
	}

	@Override
	public void activate(IWeFiClientCallback callback) throws RemoteException {
		callback.onInternetSearchEndedExtended(m_reason, m_state);
	}

	 @Override
	   protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onInternetSearchEndedExtended; 
	}

@Override
public boolean nullCallbackAllowed() {

	return false;
}
	
}
