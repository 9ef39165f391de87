/*
 * Relays engine events to the GUI. startHandler registers it with EventsMngr and stopHandler
 * removes it. Each event's data is stored in fields, and a runnable is posted to a Handler that
 * calls the matching IWiFiGUIHandler method on that handler's thread. All alerts share
 * m_engineState and the m_showAlert runnable: the only-captive state opens its dialog, a Wi-Fi
 * state timeout is only logged, and every other state shows a generic alert. Several callbacks are
 * empty, so the GUI ignores those events.
 */
package com.bratenor.wefi1;

import android.os.Handler;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiFindWiFiResult;

import logic.EngineState;
import logic.ServerState;

import sdk.IEngineEventsHandler;
import sdk.stateHandler.EngineEventsHandlerType;
import sdk.stateHandler.EventsMngr;

import util.WeFiRunnable;

public class GuiEventsHandler implements IEngineEventsHandler {

	/**
	 * Built without arguments, the Handler uses the Looper of the thread that constructs this
	 * object, which must have one or the constructor throws; every posted runnable runs on that
	 * thread.
	 */
	private Handler m_handler = new Handler();
	private WeFiExtendedState m_state;
	private ServerState m_serverState;
	private EngineState m_engineState;
	private IWiFiGUIHandler m_guiHandler;
	
	public GuiEventsHandler(IWiFiGUIHandler guiHandler) {
		this.m_guiHandler = guiHandler;
	}
	
	public void startHandler() {
		EventsMngr.unique().add(this);
	}

	/**
	 * Unregistering does not remove runnables already posted, so GUI calls queued before this may
	 * still run afterwards.
	 */
	public void stopHandler() {
		EventsMngr.unique().remove(this);
	}
	
    //
	// Implement handler
	//
	
	@Override
	public void wiFiIsOn(WeFiExtendedState state) {
		// The runnables, but the server state's, read the shared fields when they run, not when they
		// are posted. A newer event that arrives first overwrites the value a pending runnable delivers.
		m_state = state;
		m_handler.post(m_WiFiIsOnState);
	}
	
	@Override
	public void serverStateChanged(final ServerState serverState, final WeFiExtendedState state) {
		m_serverState = serverState;
		m_state = state;
		// Each server state is delivered with its own values: the GUI acts on SRV_CONNECT_SUCCESS,
		// which the next state follows at once.
		m_handler.post(new WeFiRunnable("m_updateServerState") {
			@Override
			public void onRun() {
				m_guiHandler.serverStateChanged(serverState, state);
			}
		});
	}
	
	@Override
	public void engineWaiting() {
	}

	@Override
	public void engineWaitingComplete() {
	}

	@Override
	public void bandwidthAvailable(long bandwidth) {
	}

	@Override
	public void connectStateChanged(WeFiExtendedState state) {
		m_state = state;
		m_handler.post(m_UpdateGUIState);
	}
	
	@Override
	public void findWiFiResult(WeFiFindWiFiResult findResult,
			WeFiAPInfo[] apList) {
	}

	@Override
	public void init(WeFiExtendedState state, ServerState serverState) {
		m_state=state;
		m_serverState = serverState;
		m_handler.post(m_init);
	}

	@Override
	public EngineEventsHandlerType getType() {
		return EngineEventsHandlerType.GUI;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass())
			return false;
		GuiEventsHandler toComp = (GuiEventsHandler) obj;
		if (toComp.getType() == getType())
			return true;
		return false;
	}

	final Runnable m_UpdateGUIState = new WeFiRunnable("EventsHandler.m_UpdateGUIState") {
		
		@Override
		public void onRun() {
			m_guiHandler.connectStateChanged(m_state);
		}
	};
	
	final Runnable m_showAlert = new WeFiRunnable("EventsHandler.m_showAlert") {
		@Override
		public void onRun() {
			switch (m_engineState) {
				case EngineOnlyCaptiveDialog:
					m_guiHandler.onlyCaptiveDialog();
					break;
				// A timeout only logs a warning; no dialog is shown.
				case EngineWiFiStateTimeOut:
					LOG.w("WiFiStateChanged timed out. Is the device's wifi still responding?");
					break;
				// Reached by every state except the two above, including EngineManualConnectFailed
				// and whatever reason automaticConFailed passes in.
				default:
					LOG.w("EventsHandler: Funny value was received but not recognized - ", m_engineState);
					m_guiHandler.showAlert(m_engineState);
					break;
				}						
		}
	};
	
	final Runnable m_init = new WeFiRunnable("EventsHandler.m_init") {
		@Override
		public void onRun() {
			m_guiHandler.init(m_state, m_serverState);
		}
	};	

	final Runnable m_WiFiIsOnState = new WeFiRunnable("m_WiFiIsOnState") {
		@Override
		public void onRun() {
			m_guiHandler.wiFiIsOn(m_state);						
		}
	};

	@Override
	public void wiFiStateTimeout() {
		m_engineState = EngineState.EngineWiFiStateTimeOut;
		m_handler.post(m_showAlert);		
	}

	@Override
	public void onlyCaptivesDialog() {
		m_engineState = EngineState.EngineOnlyCaptiveDialog;
		m_handler.post(m_showAlert);		
	}
	
	final Runnable m_scanUpdated = new WeFiRunnable("EventsHandler.m_scanUpdated") {
		@Override
		public void onRun() {
			m_guiHandler.scanUpdated(m_state);						
		}
	};

	@Override
	public void scanUpdated(WeFiExtendedState state) {
		m_state = state;
		m_handler.post(m_scanUpdated);				
	}

	@Override
	public void automaticConFailed(EngineState reason) {
		m_engineState = reason;
		m_handler.post(m_showAlert);		
	}

	@Override
	public void manualConFailed(WeFiConnectEndReason weFiconnectEndReason) {
		// The end reason argument is dropped; the alert only learns that a manual connect failed.
		m_engineState = EngineState.EngineManualConnectFailed;
		m_handler.post(m_showAlert);				
	}
}
