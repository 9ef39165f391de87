/*
 * Handler that activate runs with a requested connection state. It needs an existing state, then
 * resolves the request into the stored connection state. It then sends that same state object to
 * connectStateChanged on each handler.
 */
package sdk.stateHandler;

import com.bratenor.sdk.common.WeFiConnectionState;
import com.bratenor.sdk.common.WeFiExtendedState;

import sdk.IEngineEventsHandler;

public class ConnectStateChangedState extends BaseStateHandler {

	private WeFiConnectionState m_newConnState;

	public ConnectStateChangedState(EventsMngr eventsHandler) {
		super(eventsHandler);
	}

	@Override
	protected void applyStateChanges() {
		if (m_newConnState != null) {
			WeFiExtendedState state = m_eventsHandler.getState();
			
			// INTERNET and NO_INTERNET are both recomputed from the AP, so a request for INTERNET
			// can end as NO_INTERNET. A requested CHECKING_INTERNET stored by the final branch is
			// then passed through SkipCheckingInternetState. With auto mode off and an active AP,
			// handlers therefore receive INTERNET. A null request changes nothing, but the event
			// is still sent.
			if (m_newConnState == WeFiConnectionState.INTERNET ||
					m_newConnState == WeFiConnectionState.NO_INTERNET) {
				// INTERNET or NO_INTERNET is decided from the active AP
				setInetState();
				
			} else if (m_newConnState == WeFiConnectionState.IDLE ||
					m_newConnState == WeFiConnectionState.SEARCHING) {
				// depending on auto on/off we either set IDLE or SEARCHING
				if (state.getAutoMode()) {
					state.setWeFiConnectionState(WeFiConnectionState.SEARCHING);
				} else {
					// auto mode off
					state.setWeFiConnectionState(WeFiConnectionState.IDLE);
				}
			} else {
				state.setWeFiConnectionState(m_newConnState);
			}
		}
	}
	
	@Override
	protected boolean preconditionMet() {
		return m_eventsHandler.getState() != null;
	}

	@Override
	protected void sendEvent(IEngineEventsHandler eventHndlr) {
		eventHndlr.connectStateChanged(m_eventsHandler.getState());
	}

	public void activate(WeFiConnectionState newConnState) {
		m_newConnState = newConnState;
		activateStateLogic();
	}
	
}
