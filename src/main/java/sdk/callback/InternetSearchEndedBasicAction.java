/*
 * Broadcast action that pairs an end reason with a basic state, both fixed at construction, and
 * delivers them together through onInternetSearchEndedBasic under the matching flag.
 */
package sdk.callback;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSearchEndReason;

import sdk.SdkClientsSmartCollection;

public class InternetSearchEndedBasicAction extends BroadcastRunnable {
	private WeFiSearchEndReason m_reason;
	private WeFiBasicState m_state;

	public InternetSearchEndedBasicAction(SdkClientsSmartCollection clntsColl, WeFiSearchEndReason reason, WeFiBasicState basicState) {
		super(clntsColl);
		m_reason = reason;
		m_state  = basicState;
	}

	/**
	 * The reason and the state are forwarded as a pair in this order. Neither field changes
	 * between callbacks, so repeated deliveries send identical arguments.
	 */
	@Override
	public void activate(IWeFiClientCallback callback) throws RemoteException {
		callback.onInternetSearchEndedBasic(m_reason, m_state);
	}

	 @Override
	   protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onInternetSearchEndedBasic; 
	}

@Override
public boolean nullCallbackAllowed() {

	return false;
}
	
}
