/*
 * Lists the outcomes of a connection attempt, stored by WeFiConnectingResult as its result.
 */
package com.bratenor.behave.notif;

public enum TConnectingResult
{
	EFail,
	EInternetFound
}
