/*
 * Callback contract a GUI implements to receive engine events; most callbacks carry a
 * WeFiExtendedState snapshot, and init also receives the current ServerState so the screen can
 * start from it.
 */
package com.bratenor.wefi1;

import com.bratenor.sdk.common.WeFiExtendedState;

import logic.EngineState;
import logic.ServerState;

/**handler for the main GUI steps*/
public interface IWiFiGUIHandler {
    void wiFiIsOn(WeFiExtendedState params);
    void init(WeFiExtendedState params, ServerState curServerState);
    void serverStateChanged(ServerState serverState, WeFiExtendedState params);
    void connectStateChanged(WeFiExtendedState params);
    void scanUpdated(WeFiExtendedState params);
    void onlyCaptiveDialog();
    void showAlert(EngineState state);

}
