/*
 * Handles Wi-Fi turning on. applyStateChanges re-runs the base class's initState, and sendEvent
 * logs the shared state before passing it to the handler. The precondition always holds.
 */
package sdk.stateHandler;

import com.bratenor.sdk.common.WeFiExtendedState;

import sdk.IEngineEventsHandler;

public class WiFiIsOnState extends BaseStateHandler
{
	public WiFiIsOnState(EventsMngr eventsHandler)
	{
		super(eventsHandler);
	}

	@Override
	protected void applyStateChanges()
	{
		initState();
	}

	@Override
	protected boolean preconditionMet()
	{
		return true;
	}

	@Override
	protected void sendEvent(IEngineEventsHandler eventHndlr)
	{
		WeFiExtendedState state = m_eventsHandler.getState();
		LOG.v("sending WiFiIsOn event. state = ", state);
		eventHndlr.wiFiIsOn(state);
	}

	public void activate()
	{
		activateStateLogic();
	}
}
