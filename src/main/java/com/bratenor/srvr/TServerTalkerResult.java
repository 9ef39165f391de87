/*
 * Two ways a server talk can end: cancelled or internal error.
 */
package com.bratenor.srvr;

public enum TServerTalkerResult
{
	STR_CANCELLED,
	STR_INTERNAL_ERROR
}
