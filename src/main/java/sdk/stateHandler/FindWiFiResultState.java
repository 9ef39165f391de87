/*
 * Carries a find-Wi-Fi result and its AP array to the SDK handlers without touching the shared
 * state. activate stores both values in fields and then runs the base class's activateStateLogic;
 * sendEvent reads those fields to build the event.
 */
package sdk.stateHandler;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiFindWiFiResult;

import sdk.IEngineEventsHandler;

public class FindWiFiResultState extends BaseStateHandler
{
	private WeFiFindWiFiResult	m_findResult;
	/**
	 * Both fields keep their last values until the next activate call, and the array is passed on
	 * as received.
	 */
	private WeFiAPInfo[]		m_apList;

	public FindWiFiResultState(EventsMngr eventsHandler)
	{
		super(eventsHandler);
	}

	private void setEventParams(WeFiFindWiFiResult findResult, WeFiAPInfo[] apList)
	{
		m_findResult = findResult;
		m_apList = apList;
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
		eventHndlr.findWiFiResult(m_findResult, m_apList);
	}

	public void activate(WeFiFindWiFiResult findResult, WeFiAPInfo[] apList)
	{
		// The parameters must be stored before activateStateLogic runs, because sendEvent reads
		// them only from the fields.
		setEventParams(findResult, apList);
		activateStateLogic();
	}
}
