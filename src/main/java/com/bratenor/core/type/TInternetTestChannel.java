/*
 * Holds exactly two values, so a test is either Wi-Fi only or possibly LAN.
 */
package com.bratenor.core.type;

/** Channel over which an Internet test was run. Any channel but the Wi-Fi one may have used a LAN. */
public enum TInternetTestChannel {
	ITC_TEST_GUARANTEED_TO_USE_WIFI,
	ITC_TEST_MAY_USE_LAN
}
