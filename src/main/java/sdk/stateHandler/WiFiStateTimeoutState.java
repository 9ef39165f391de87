/*
 * Forwards a Wi-Fi state timeout to handlers with no parameters; the shared state is not changed,
 * and the precondition always holds.
 */
package sdk.stateHandler;

import sdk.IEngineEventsHandler;

public class WiFiStateTimeoutState extends BaseStateHandler
{
	public WiFiStateTimeoutState(EventsMngr eventsHandler)
	{
		super(eventsHandler);
	}

	@Override
	protected void applyStateChanges()
	{
		;
	}

	@Override
	protected boolean preconditionMet()
	{
		return true;
	}

	@Override
	protected void sendEvent(IEngineEventsHandler eventHndlr)
	{
		eventHndlr.wiFiStateTimeout();
	}

	public void activate()
	{
		activateStateLogic();
	}
}
