/*
 * Reports a manual connection that failed or was canceled. activate stores the end reason,
 * applyStateChanges clears the active AP in the shared state, and sendEvent gives the stored
 * reason to the handler. preconditionMet always returns true, so nothing here holds the event
 * back.
 */
package sdk.stateHandler;

import com.bratenor.sdk.common.WeFiConnectEndReason;

import sdk.IEngineEventsHandler;

public class ManualConFailedState extends BaseStateHandler
{
	private WeFiConnectEndReason m_weFiconnectEndReason;

	public ManualConFailedState(EventsMngr eventsHandler)
	{
		super(eventsHandler);
	}

	private void setEventParams(WeFiConnectEndReason weFiconnectEndReason)
	{
		m_weFiconnectEndReason = weFiconnectEndReason;
	}

	@Override
	protected void applyStateChanges()
	{
		m_eventsHandler.getState().setActiveAP(null); // Manual connection was either canceled or failed; no active AP.
	}

	@Override
	protected boolean preconditionMet()
	{
		return true;
	}

	@Override
	protected void sendEvent(IEngineEventsHandler eventHndlr)
	{
		// The reason comes from the field set in activate, so setEventParams has to run before the
		// base logic sends the event.
		eventHndlr.manualConFailed(m_weFiconnectEndReason);
	}

	public void activate(WeFiConnectEndReason weFiconnectEndReason)
	{
		setEventParams(weFiconnectEndReason);
		activateStateLogic();
	}
}
