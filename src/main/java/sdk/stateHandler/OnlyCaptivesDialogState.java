/*
 * Forwards the onlyCaptivesDialog notification to handlers with no parameters; it leaves the
 * shared state unchanged, and its precondition always holds.
 */
package sdk.stateHandler;

import sdk.IEngineEventsHandler;

public class OnlyCaptivesDialogState extends BaseStateHandler
{
	public OnlyCaptivesDialogState(EventsMngr eventsHandler)
	{
		super(eventsHandler);
	}

	@Override
	protected void applyStateChanges()
	{
		; // No state is set.
	}

	@Override
	protected boolean preconditionMet()
	{
		return true;
	}

	@Override
	protected void sendEvent(IEngineEventsHandler eventHndlr)
	{
		eventHndlr.onlyCaptivesDialog();
	}

	public void activate()
	{
		activateStateLogic();
	}
}
