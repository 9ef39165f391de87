/*
 * Two device kinds: one not known, and a smart phone.
 */
package com.bratenor.srvr;

public enum TDeviceType
{
	DTP_UNKNOWN,
	DTP_SMART_PHONE
}
