/*
 * Keeps the shared state's visible AP list current, adjusts the connection state to match, and
 * then reports the updated state object to handlers. activate goes through the base class's event
 * logic. applyScan stores the list and calls applyStateChanges directly, so it updates the state
 * without calling sendEvent.
 */
package sdk.stateHandler;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectionState;
import com.bratenor.sdk.common.WeFiExtendedState;

import java.util.ArrayList;

import sdk.IEngineEventsHandler;

public class ScanUpdatedState extends BaseStateHandler
{
	private ArrayList<WeFiAPInfo>	m_apList;

	public ScanUpdatedState(EventsMngr eventsHandler)
	{
		super(eventsHandler);
	}

	private void setEventParams(ArrayList<WeFiAPInfo> apList)
	{
		m_apList = apList;
	}

	public void applyScan(ArrayList<WeFiAPInfo> apList)
	{
		setEventParams(apList);
		applyStateChanges();
	}

	@Override
	protected void applyStateChanges()
	{
		WeFiAPInfo[] apLst;
		// A null list and an empty list both give a zero-length array, so the visible list is
		// never set to null; a list of 3 APs gives an array of length 3.
		if ((m_apList != null) && (m_apList.size() > 0))
		{
			apLst = new WeFiAPInfo[m_apList.size()];
			m_apList.toArray(apLst);
		}
		else
		{
			apLst = new WeFiAPInfo[0];
		}
		WeFiExtendedState state = m_eventsHandler.getState();
		state.setVisibleAPList(apLst);
		WeFiAPInfo activeAp = state.getActiveAP();
		// conState is read once, before any change, so the INTERNET/NO_INTERNET check below uses
		// the state as it was on entry.
		WeFiConnectionState conState = state.getWeFiConnectionState();
		// An active AP with the state still IDLE or SEARCHING is moved to ASSOCIATING; other
		// states, such as INTERNET, are left as they are.
		if ((activeAp != null) && ((conState == WeFiConnectionState.IDLE) || (conState == WeFiConnectionState.SEARCHING)))
		{
			state.setWeFiConnectionState(WeFiConnectionState.ASSOCIATING);
		}
		if ((conState == WeFiConnectionState.INTERNET) || (conState == WeFiConnectionState.NO_INTERNET))
		{
			setInetState();
		}
	}

	@Override
	protected boolean preconditionMet()
	{
		return true;
	}

	@Override
	protected void sendEvent(IEngineEventsHandler eventHndlr)
	{
		eventHndlr.scanUpdated(m_eventsHandler.getState());
	}

	public void activate(ArrayList<WeFiAPInfo> apList)
	{
		setEventParams(apList);
		activateStateLogic();
	}
}
