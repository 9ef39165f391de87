package com.bratenor.sdk.util;

/**
 * Contract for log sinks: init prepares the sink, and logLine is only meaningful once
 * initSucceeded is true.
 */
public abstract class BasicLogger {

	/**
	 * Initialize the FileHandler and all other needed configurations.
	 */
	protected abstract boolean init();

	/**
	 * Indicator weather the init() ran successfully.
	 * if this method will returns true, we allow calls to the logLine() method.
	 */
	public abstract boolean initSucceeded();

		/**
		 * Write a line to the buffer/file...
		 */
		public abstract void logLine(int logLevel, String txt);

}
