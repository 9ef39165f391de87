/*
 * Forwards a server-state change together with the shared state, and records the new state in the
 * manager's m_serverState, which add later passes to newly added handlers. An SRV_FAILED state is
 * sent to handlers but not recorded.
 */
package sdk.stateHandler;

import logic.ServerState;

import sdk.IEngineEventsHandler;

public class ServerStateChangedState extends BaseStateHandler
{
	private ServerState m_srvrStateToSend;

	public ServerStateChangedState(EventsMngr eventsHandler)
	{
		super(eventsHandler);
	}

	private void setEventParams(ServerState serverState)
	{
		if (serverState != ServerState.SRV_FAILED)
		{
			// if server failed we just need to keep sending old info fron previous iteration
			m_eventsHandler.m_serverState = serverState;
		}
		// For example, after a non-failed state S, an SRV_FAILED call sends SRV_FAILED to handlers
		// while m_serverState stays S.
		m_srvrStateToSend = serverState;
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
		eventHndlr.serverStateChanged(m_srvrStateToSend, m_eventsHandler.getState());
	}

	public void activate(ServerState serverState)
	{
		setEventParams(serverState);
		activateStateLogic();
	}
}
