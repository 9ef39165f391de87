package com.bratenor.behave.notif;

/**
 * Lists the connection modes used as WeFiStart's initial mode and as WeFiStartsConnecting's mode.
 */
public enum TWeFiConnMode
{ 
	WCM_AUTOMATIC,
	WCM_MANUAL,
	WCM_BACKGROUND,
	WCM_MONITOR_MODE
}
