/*
 * Creates loggers bound to a level-change observer and takes them back.
 */
package com.bratenor.logger;

//------ Logger factory
public interface LoggerFactoryItf
{
	LoggerItf CreateLogger (LogLevelChangeObserverItf observer);
	void ReleaseLogger (LoggerItf logger);
}
