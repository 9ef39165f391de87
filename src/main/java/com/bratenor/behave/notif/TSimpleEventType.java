package com.bratenor.behave.notif;

/**
 * Each constant must have a case in SimpleEvent's record-type mapping.
 */
public enum TSimpleEventType
{
	SET_CELLULAR_MODEM_INSERT,	// cellular modem inserted
	SET_CELLULAR_MODEM_EJECT,	  // cellular modem ejected
	SET_ENTER_HIBERNATE,    	  // entering hibernation
	SET_RETURN_FROM_HIBERNATE,	// returning from hibernation
	SET_WEFI_CRASH,				  // WeFi crashed
	SET_DEVICE_SHUTDOWN			  // device shut down
}
