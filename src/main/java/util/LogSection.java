/*
 * Names of the log sections; each name() also begins that section's log lines, as in "Gui: ...".
 */
package util;

/**
 * The sections of the app's log. Each section has its own LoggerWrapper and may have its own
 * level (Logger.setSectionLevel); a section without one follows the general level.
 */
public enum LogSection {
	Engine,
	Gui,
	SDK,
	WiFi,
	Location,
	Cross,
	WiFiOnLogic,
	Statistics,
	StateHandler,
	Analytics,
	WeFiThreadPool,
	WeFiRunnable,
	WeFiBroadcastReceiver,
	WeFiApplication,
	UpgradeMan,
	Server,
	NotifMan,
	CrossPlatformBridge,
	CrashMngr,
	ApListMan
}
