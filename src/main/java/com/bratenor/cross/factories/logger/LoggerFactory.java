package com.bratenor.cross.factories.logger;

import com.bratenor.logger.LogLevelChangeObserverItf;
import com.bratenor.logger.LoggerFactoryItf;
import com.bratenor.logger.LoggerItf;
import com.bratenor.xcpt.WfException;

/**
 * Implementation of WeFi LoggerFactory APIs for Android.
 * At this time this implementation is very limited and only keeps track
 * of the most recently created Logger instance.
 */
public class LoggerFactory implements LoggerFactoryItf {

	private Logger m_logger;
	private LogChannel m_logChannel;
	private int m_logLevel;
	
	public LoggerFactory(LogChannel logChnl, int initialLogLevel) {
		m_logChannel = logChnl;
		m_logLevel = initialLogLevel;
	}
	
	@Override
	/**
	 * Creates a new Logger with the current logging level and remembers it
	 * so later level changes are passed on to it.
	 */
	public Logger CreateLogger(LogLevelChangeObserverItf observer) {
		try {
			// If construction throws, the previous logger is returned instead, or null on the
			// first call.
			m_logger = new Logger(m_logChannel, m_logLevel, observer);
		}
		catch (WfException e) {
			e.printStackTrace();
		}
		return m_logger;
	}

	@Override
	/**
	 * The Release method is a no-op here.
	 */
	public void ReleaseLogger(LoggerItf logger) {
	}

	/**
	 * Sets the default logging level used to create the Logger instance.
	 */
	public void setLoggingLevel(int logLevel) {
		// The value is an Android level. Only the most recently created logger is updated; earlier
		// ones keep their level.
		m_logLevel = logLevel;
		if (m_logger != null) {
			m_logger.setCurrentLogLevel(logLevel);
		}
	}
}
