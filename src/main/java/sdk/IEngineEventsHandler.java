package sdk;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiFindWiFiResult;

import logic.EngineState;
import logic.ServerState;

import sdk.stateHandler.EngineEventsHandlerType;

/**
 * The Interface IEngineEventsHandler.
 */
public interface IEngineEventsHandler {
	
	/**
	 * Connect state changed.
	 */
	void connectStateChanged(WeFiExtendedState weFiState);


	/**
	 * Server state changed.
	 * 
	 * @param serverState the server-state
	 * @param weFiState the We-Fi-state
	 */
	void serverStateChanged(ServerState serverState,
			WeFiExtendedState weFiState);


	/** Server: new spot search requested
	 */
	void scanUpdated(WeFiExtendedState currWifiState);


	/**
	 * Wi-Fi is on.
	 */
	void wiFiIsOn(WeFiExtendedState currWifiState);
	
	/**
	* the Engine should wait
	**/
	void engineWaiting();
	
	/**
	* the Engine ended waiting command
	**/
	void engineWaitingComplete();
	
	/**
	* the Engine inited
	**/
	void init(WeFiExtendedState currWifiState, ServerState serverState);
	

	/**
	 * Unlike most callbacks here, this one receives no state, so a handler that needs it must
	 * fetch it separately.
	 */
	void onlyCaptivesDialog();
	


	/**
	 * Evaluated internet bandwidth available.
	 * 
	 * @param bandwidth the bandwidth
	 */
	void bandwidthAvailable(long bandwidth);


	/**
	 * Internet availability verification failed
	 */
	void wiFiStateTimeout();
	
	/**
	 * Manual connection has failed
	 */
	void manualConFailed(WeFiConnectEndReason reason);
	
	/**
	 * Automatic connection has failed
	 */
	void automaticConFailed(EngineState preConState);
	
	
	/**
	 * The outcome type and the found access points arrive together in one call. The array holds
	 * the same WeFiAPInfo type that manualConnect and forgetAP accept.
	 */
	void findWiFiResult(WeFiFindWiFiResult resType, WeFiAPInfo[] results);

	/*
	 * EngineEventsHandlerType
	 */
	public EngineEventsHandlerType getType();

}
