/*
 * Four Wi-Fi states; ordinals follow the declared order, EWiFiOff first.
 */
package com.bratenor.behave.notif;

/**
 * Wi-Fi state reported in WeFiStart, where EWiFiOff is the field default.
 */
public enum TWiFiState
{
	EWiFiOff,
	EWiFiOn,
	EWiFiConnected,
	EWiFiConnectedExternally
}
