/*
 * ITT_ROUND_END and ITT_CONNECTION_OPTIONS_EXHAUSTED are markers, not connection options. The
 * other three values each name something to connect to.
 */
package com.bratenor.core.type;

/** Type of an item returned by the connection picker. */
public enum TConnPickerItemType {
	ITT_NORMAL_AP,                     // Wi-Fi spot of the first level
	ITT_UNLIKELY_AP,                   // Wi-Fi spot of the second level, tried once per round
	ITT_CELLULAR,                      // cellular connection
	ITT_ROUND_END,                     // all options of this round were returned
	ITT_CONNECTION_OPTIONS_EXHAUSTED   // nothing more to try
}
