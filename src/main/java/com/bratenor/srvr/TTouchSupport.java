/*
 * Touch support values; touch is the only constant defined.
 */
package com.bratenor.srvr;

public enum TTouchSupport
{
	TSP_TOUCH
}
