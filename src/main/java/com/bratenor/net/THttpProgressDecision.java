/*
 * Answer to an HTTP progress report: keep the transfer going, or stop it.
 */
package com.bratenor.net;

public enum THttpProgressDecision
{
	HPD_CONTINUE,
	HPD_CANCEL
}
