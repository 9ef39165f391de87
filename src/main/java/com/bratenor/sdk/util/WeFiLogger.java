/*
 * Formats lines for a BasicLogger by putting the date and time from TimeMethods and a dash in
 * front of each line. Err logs only the exception message at ERROR if the inner logger
 * initialized, and otherwise prints the stack trace to standard error.
 */
package com.bratenor.sdk.util;

public class WeFiLogger {

	private final BasicLogger m_innerLogger;

	public WeFiLogger(BasicLogger innerLogger) {
		this.m_innerLogger = innerLogger;
	}

	public void Log(int logLevel, String txt) {
		String time = TimeMethods.createTimeStr(true);
		m_innerLogger.logLine(logLevel, time + "-" + txt);
	}

	public void Log(String txt) {
		this.Log(android.util.Log.INFO, txt);
	}

	public void Err(Exception ex) {
		if (m_innerLogger.initSucceeded()) {
			this.Log(android.util.Log.ERROR, "Exception! cause: " + ex.getMessage());
		} else {
			ex.printStackTrace();
		}
	}

}
