/*
 * Template for engine state handlers. Each subclass's activate stores its parameters and calls
 * activateStateLogic. That method checks the subclass precondition, applies the subclass changes
 * to the extended state held by EventsMngr, may promote CHECKING_INTERNET to INTERNET, and then
 * notifies every registered event handler. The shared helpers setInetState and initState derive
 * the connection state from the active AP, the Wi-Fi status and the auto-connect preference.
 */
package sdk.stateHandler;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectionState;
import com.bratenor.sdk.common.WeFiExtendedApInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiMapType;

import logic.Engine;
import logic.EnginePrefs;
import logic.LoggerWrapper;

import sdk.IEngineEventsHandler;

import util.LogSection;
import util.Logger;

public abstract class BaseStateHandler {
	protected final LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.StateHandler);
	final String logClass = getClass().getName();
	protected EventsMngr m_eventsHandler;

	public BaseStateHandler(EventsMngr eventsHandler) {
		m_eventsHandler = eventsHandler;
	}
	
	protected abstract boolean preconditionMet();
	
	protected abstract void applyStateChanges();

	protected abstract void sendEvent(IEngineEventsHandler eventHndlr);

	/**
	 * Handlers are still notified when the state is null, provided the precondition holds; only
	 * the state changes are skipped. Any exception goes to crashReport and is swallowed, so the
	 * "After" log and any remaining handlers are skipped.
	 */
	protected void activateStateLogic() {  // template method
		try{
		logState("Before");
		if (preconditionMet()) {
			if (m_eventsHandler.getState() != null) {
				applyStateChanges();
				SkipCheckingInternetState();
			}
			for (IEngineEventsHandler eHndlr : m_eventsHandler.getEventHandlers().values()) {
				sendEvent(eHndlr);
			}
		}
		logState("After");
		}catch(Exception e){
			Engine.crashReport(e);
		}
	}

	private void logState(String preText) {
		if (Logger.isLevelAllowed(LogSection.StateHandler, 3)) {
			// When the state is null, this fixed placeholder text is logged instead.
			String state = "m_rel is null";
			if (m_eventsHandler.getState() != null)
				state = m_eventsHandler.getState().toString();

			String logTxt = String.format("%s %s state=%s", logClass, preText,
					state);
			LOG.d(logTxt);
		}
	}
	
	/**
	 * Runs only from the template after a state has been confirmed non-null. For example, with
	 * auto mode off and CHECKING_INTERNET, the state becomes INTERNET. With auto mode on and an
	 * unverified AP, it stays CHECKING_INTERNET.
	 */
	protected void SkipCheckingInternetState() {
		LOG.d("SkipCheckingInternetState started");
		if (m_eventsHandler.getState().getActiveAP() == null) {
			LOG.d("SkipCheckingInternetState returning since active ap is null");
			return;
		}
	
		boolean changeToInet = false;
		WeFiExtendedState state = m_eventsHandler.getState();
		WeFiAPInfo ap = state.getActiveAP();
		WeFiConnectionState conState = state.getWeFiConnectionState();
		boolean autoMode = state.getAutoMode();
	
		if (autoMode == false) {
			if (conState == WeFiConnectionState.CHECKING_INTERNET) {
				changeToInet = true;
			}
		} else {
			if (ap.getVerified() && conState == WeFiConnectionState.CHECKING_INTERNET)
				changeToInet = true;
		}
		if (changeToInet) {
			LOG.d("SkipCheckingInternetState changing state to INTERNET");
			state.setWeFiConnectionState(WeFiConnectionState.INTERNET);
		}
	}
	
	/**
	 * This returns before setting anything when there is no state or no active AP, so the previous
	 * connection state is kept.
	 */
	protected void setInetState() {
		LOG.v(".setInetState");
		WeFiExtendedState state = m_eventsHandler.getState();
		if (state == null)
			return;
		WeFiAPInfo ap = state.getActiveAP();
		if (ap == null) {
			return;
		}
		
		boolean isVerified = ap.getVerified();
		
		WeFiExtendedApInfo eInf = ap.getWeFiExtendedApInfo();
		
		boolean isOpenCp = false;
		boolean isCp = false;
		
		if (eInf != null) {
			isOpenCp = eInf.getIsOpenCaptive();
			isCp = eInf.getIsCaptivePortal();
		}
		
		boolean hasInet = false;
		// Without extended info, both captive flags are false and the result equals verified. For
		// example, verified true with a captive portal that is not open gives NO_INTERNET.
		if ((isVerified && ! isCp) || isOpenCp) {
			hasInet = true;
		}
		
		if (hasInet) {
			state.setWeFiConnectionState(WeFiConnectionState.INTERNET);
		} else {
			state.setWeFiConnectionState(WeFiConnectionState.NO_INTERNET);
		}	
		
		// info logs
		if (Logger.isLevelAllowed(LogSection.StateHandler, 4)) {
			WeFiMapType mapTp = null;
			WeFiExtendedApInfo extInf = ap.getWeFiExtendedApInfo();
			
			if (extInf != null && extInf.getLocation() != null) {
				mapTp = extInf.getLocation().GetMapType();
			}
			LOG.i("Connected Ap:", ap.toString(), ", openCaptive= "
					+ isOpenCp, ", hasInet= " + hasInet, ", mapType=",
					mapTp);
		}
		// info logs - end
	}
	
	/**
	 * The checks run in priority order: Wi-Fi off, then connected, then associated, then idle or
	 * searching. Auto mode is copied from the same preference afterwards. If there is no active
	 * AP, the connected branch keeps the old connection state.
	 */
	protected void initState() {
		if(m_eventsHandler.getState() == null){
			m_eventsHandler.setState(new WeFiExtendedState());
		}
		if (!Engine.wifiCmds().isOn()) {
			m_eventsHandler.getState().setWeFiConnectionState(WeFiConnectionState.WIFI_OFF);
		} else if (Engine.wifiCmds().isConnected()) {
			setInetState();
		} else if (Engine.wifiCmds().isAssociated()) {
			WeFiAPInfo ap = m_eventsHandler.getState().getActiveAP();
			if (ap == null) {
				Engine.m_apListMan.updateActiveAp(false);
				if (m_eventsHandler.getState().getActiveAP() == null) {
					LOG.w("Engine state is associated but active AP is null!");
				}
			}
			m_eventsHandler.getState().setWeFiConnectionState(WeFiConnectionState.DHCP_PHASE);
		} else {
			if (EnginePrefs.getInstance().autoCon()) {
				m_eventsHandler.getState().setWeFiConnectionState(WeFiConnectionState.SEARCHING);
			} else {
				// auto mode off
				m_eventsHandler.getState().setWeFiConnectionState(WeFiConnectionState.IDLE);
			}
		}
		m_eventsHandler.getState().setAutoMode(EnginePrefs.getInstance().autoCon());
		LOG.i("initServiceState finished, state=", m_eventsHandler.getState());
	}
}
