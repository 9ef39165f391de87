/*
 * Handler for the start of the engine's waiting period. With no active AP, it sets SEARCHING when
 * auto mode is on and IDLE otherwise, then sends engineWaiting to every registered handler.
 */
package sdk.stateHandler;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectionState;

import sdk.IEngineEventsHandler;

public class EngineWaitingState extends BaseStateHandler {
	public EngineWaitingState(EventsMngr eventsHandler) {
		super(eventsHandler);
	}

	@Override
	protected void applyStateChanges() {
		// This relies on the template's non-null state check. When an active AP exists, nothing
		// here is changed.
		WeFiAPInfo activeAp = m_eventsHandler.getState().getActiveAP();
		if (activeAp == null) {
			if (m_eventsHandler.getState().getAutoMode()) {
				m_eventsHandler.getState().setWeFiConnectionState(WeFiConnectionState.SEARCHING);
			} else {
				m_eventsHandler.getState().setWeFiConnectionState(WeFiConnectionState.IDLE);
			}
		}
	}
	
	@Override
	protected boolean preconditionMet() {
		return true;
	}

	@Override
	protected void sendEvent(IEngineEventsHandler eventHndlr) {
		eventHndlr.engineWaiting();
	}

	public void activate() {
		activateStateLogic();
	}
	
}
