/*
 * Turns server-talker callbacks into server-state events for the app's events manager. Connect
 * results and progress steps are each translated into a ServerState and reported together with the
 * engine's current active access point. Events are sent only after EventsMngr has been
 * initialized; before that they are dropped. All other callbacks have empty bodies.
 */
package com.bratenor.logic.crossplatform.impl;

import com.bratenor.core.AccessPointItf;
import com.bratenor.srvr.ServerTalkerObserverItf;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.srvr.TServerTalkerResult;
import com.bratenor.types.hes.TUpdateImportance;

import logic.Engine;
import logic.ServerState;

import sdk.stateHandler.EventsMngr;

public class ServerTalkerObserverImpl implements ServerTalkerObserverItf {

	@Override
	public void ServerTalker_OnFinalResult(TServerTalkerResult result) {
		// NOT USED NOW

	}

	@Override
	public void ServerTalker_OnConnectResult(boolean success, long cnr, long cnu) {
		if (success) {
			if (EventsMngr.isInitialized()) {
				AccessPointItf activeAp = Engine.m_apListMan.getActiveAp();
				EventsMngr.unique().serverStateChanged(ServerState.SRV_CONNECT_SUCCESS, activeAp);
			}
		}
	}

	@Override
	public void ServerTalker_OnProgress(TServerTalkerProgress progress) {
		// The active AP is read before the initialization check, so it is fetched even when no
		// event follows.
		AccessPointItf activeAp = Engine.m_apListMan.getActiveAp();
		if (EventsMngr.isInitialized()) {
			// Each progress step maps one to one onto a ServerState. Steps without a case here
			// fall through to default and produce no event.
			switch (progress) {
				case STP_SEND_REGISTER:
					EventsMngr.unique().serverStateChanged(ServerState.SRV_REGISTERING, activeAp);
					break;
				case STP_SEND_CONNECT:
					EventsMngr.unique().serverStateChanged(ServerState.SRV_CONNECTING, activeAp);
					break;
				case STP_SEND_TOPOLOGY:
					EventsMngr.unique().serverStateChanged(ServerState.SRV_SENDING_TOPOLOGY, activeAp);
					break;
				case STP_SEND_BEHAVIOR:
					EventsMngr.unique().serverStateChanged(ServerState.SRV_SENDING_BEHAVIOR, activeAp);
					break;
				case STP_LAST_PACKET_FAILED:
					EventsMngr.unique().serverStateChanged(ServerState.SRV_FAILED, activeAp);
					break;
				case STP_CONVERSATION_SUCCEEDED:
					EventsMngr.unique().serverStateChanged(ServerState.SRV_SUCCESS, activeAp);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void ServerTalker_OnNewSessionId(String sessionID) {
		// NOT USED NOW
	}

	@Override
	public void ServerTalker_OnUpdate(TUpdateImportance importance, long version, String title, String comment, int kiloBytes, String url) {
		// NOT USED NOW
	}

	@Override
	public void ServerTalker_OnLogConfig(int maxLogFileBytes, long serverTime) {
		// NOT USED NOW
	}

	@Override
	public void ServerTalker_OnBandwidthUrl(String url) {
		// NOT USED NOW
	}

	@Override
	public void ServerTalker_OnLatencyHost(String host) {
		// NOT USED NOW
	}

	@Override
	public void ServerTalker_OnCommercialRequest(String url, boolean isForce) {
		// NOT USED NOW
	}

	@Override
	public void ServerTalker_OnBackgroundScanInterval(int milli) {
		// NOT USED NOW
	}

	@Override
	public void ServerTalker_OnScanInterval(int milli) {
		// NOT USED NOW
	}
}
