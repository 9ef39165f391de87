/*
 * Handler for a failed automatic connection. activate stores the reason and runs the base
 * template, which clears the active AP when a state exists and then passes the reason to
 * automaticConFailed on each registered handler.
 */
package sdk.stateHandler;

import logic.EngineState;

import sdk.IEngineEventsHandler;

public class AutomaticConFailedState extends BaseStateHandler {

	private EngineState m_reason;

	public AutomaticConFailedState(EventsMngr eventsHandler) {
		super(eventsHandler);
	}

	private void setEventParams(EngineState reason) {
		m_reason = reason;
	}

	@Override
	protected void applyStateChanges() {
		// With the AP cleared, the SkipCheckingInternetState call that follows returns early.
		m_eventsHandler.getState().setActiveAP(null);
	}
	
	@Override
	protected boolean preconditionMet() {
		return true;
	}
	
	@Override
	protected void sendEvent(IEngineEventsHandler eventHndlr) {
		eventHndlr.automaticConFailed(m_reason);
	}

	public void activate(EngineState reason) {
		setEventParams(reason);
		activateStateLogic();
	}
	
}
