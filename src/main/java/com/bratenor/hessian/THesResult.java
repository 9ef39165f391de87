/*
 * Outcome of a Hessian exchange: success, no answer in time, or bad data.
 */
package com.bratenor.hessian;

public enum THesResult
{
	WF_HES_OK,
	WF_HES_TIMEOUT,
	WF_HES_CORRUPTED
}
