package com.bratenor.wefi1;

// Should we always turn WiFi on, ask for confirmation, or never turn it on
public enum TurnWiFiOnPref 
{
	AlwaysTurnOn,
	/**
	 * TurnWiFiAlertDlg saves only the other two values.
	 */
	AskForConfirm,
	NeverTurnOn
}
