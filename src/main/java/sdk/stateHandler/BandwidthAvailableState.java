/*
 * Handler that activate runs with a bandwidth value. The value is written into the shared state
 * when one exists, and then bandwidthAvailable is sent with that same value to each registered
 * handler.
 */
package sdk.stateHandler;

import sdk.IEngineEventsHandler;

public class BandwidthAvailableState extends BaseStateHandler {

	private long m_bandwidth;

	public BandwidthAvailableState(EventsMngr eventsHandler) {
		super(eventsHandler);
	}

	private void setEventParams(long bandwidth) {
		m_bandwidth = bandwidth;
	}

	@Override
	protected void applyStateChanges() {
		m_eventsHandler.getState().setBandwidth(m_bandwidth);
	}
	
	@Override
	protected boolean preconditionMet() {
		return true;
	}

	@Override
	protected void sendEvent(IEngineEventsHandler eventHndlr) {
		eventHndlr.bandwidthAvailable(m_bandwidth);
	}

	public void activate(long bandwidth) {
		setEventParams(bandwidth);
		activateStateLogic();
	}
}
