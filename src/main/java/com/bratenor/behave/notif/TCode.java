/*
 * Lists the tags each notification subclass passes to its base constructor to name its kind; for
 * example, CellOff passes ECellOff. Inserting a constant shifts the ordinal of every later one.
 */
package com.bratenor.behave.notif;

public enum TCode
{ 
  EAbortCurrentMeasurement,
  EApStart,
  EBandwidth,
  EBehaviorReportDone,
  ECellFound,
  ECellNetworkConnected,
  ECellNetworkDisconnected,
  ECellOff,
  ECellStart,
  ECnrChange,
  ECnuChange,
  EConnectedDevices,
  EConnectedPeers,
  ELatency,
  EPremiumLoginFailure,
  EPremiumLoginSuccess,
  ESyncTime,
  ETrafficCell,
  ETrafficWiFi,
  EWeFiConnectingResult,
  EWeFiShutdown,
  EWeFiStart,
  EWeFiStartsConnecting,
  EWeFiVersionUpdate,
  EWiFiNetworkConnected,
  EWiFiNetworkDisconnected,
  EWiFiOff,
  EWiFiOn,
  ESimpleEvent,
  ECnrEvent
}
