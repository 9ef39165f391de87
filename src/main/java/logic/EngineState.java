/*
 * Lists the states the engine reports to EngineService.reportState. Some, like scan updated,
 * manual connect, Wi-Fi on and auto-connect, are events that never remain as the stored state.
 */
package logic;

public enum EngineState {
	EngineIdle,
	EngineSearching,
	EngineDisconnected,
	EngineTryingToConnect,
	EngineAssociated,
	EngineInetTest,
	EngineConnected,
	EngineWiFiOff,
	EngineWiFiOn,
	EngineWaitState,
	EngineWaitStateComp,
	EngineAutoCon,
	EngineManualCon,
	EngineScanUpdated,
	EngineManualConnectFailed,
	EngineNoAutoConError,
	EngineCantVerifyError,
	EngineEmptyScanError,
	EngineOnlyCaptiveError,
	EngineOnlyCaptiveDialog,
	EngineOnlyLockedError,
	EngineWiFiStateTimeOut,
	;
	
}
