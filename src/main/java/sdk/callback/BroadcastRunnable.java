/*
 * Shared base for the callback actions in this package. When the action runs, onRun passes the
 * action itself and the flag from matchingCallback to broadcast on the clients collection. Each
 * subclass supplies that flag and its own activate call.
 */
package sdk.callback;

import com.bratenor.sdk.common.WeFiCallbackBitFlags;

import logic.LoggerWrapper;

import sdk.SdkAction;
import sdk.SdkClientsSmartCollection;

import util.LogSection;
import util.WeFiRunnable;

abstract class BroadcastRunnable extends WeFiRunnable implements SdkAction {
	protected final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);
	protected SdkClientsSmartCollection m_clntsColl;
	public BroadcastRunnable(SdkClientsSmartCollection clntsColl){
		super(null);
		m_clntsColl = clntsColl;
	}
	@Override
	public void onRun() {
		m_clntsColl.broadcast(this, matchingCallback());
	}
	/**
	 * Each subclass returns the single flag named after the callback that its activate invokes.
	 */
	abstract protected WeFiCallbackBitFlags matchingCallback();
}
