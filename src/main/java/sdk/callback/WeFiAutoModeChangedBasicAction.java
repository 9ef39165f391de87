/*
 * Broadcast action that carries a basic state captured at construction and hands it to
 * onWeFiAutoModeChangedBasic for each callback, under the matching basic flag.
 */
package sdk.callback;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;

import sdk.SdkClientsSmartCollection;

public class WeFiAutoModeChangedBasicAction extends BroadcastRunnable {
	private WeFiBasicState m_wefiBasicState;

	public WeFiAutoModeChangedBasicAction(SdkClientsSmartCollection clntsColl, WeFiBasicState state) {
		super(clntsColl);
		m_wefiBasicState = state;
	}

	/**
	 * No shared state is touched here, unlike the refresh and Wi-Fi actions.
	 */
	@Override
	public void activate(IWeFiClientCallback callback) throws RemoteException {
		callback.onWeFiAutoModeChangedBasic(m_wefiBasicState);
	}

	 @Override
	   protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onWeFiAutoModeChangedBasic; 
	}

@Override
public boolean nullCallbackAllowed() {
	
	return false;
}
	
}
