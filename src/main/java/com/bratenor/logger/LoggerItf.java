/*
 * Receives leveled trace messages and monitor events, each with a section.
 */
package com.bratenor.logger;

public interface LoggerItf
{
	public void Trace (int level, String section, String msg);
	public void Monitor (int level, String section, String msg);
}
