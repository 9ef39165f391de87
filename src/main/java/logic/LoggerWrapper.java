/*
 * Keeps one cached LogChannel per LogSection. Each level method funnels into logLine, which asks
 * Logger.isLevelAllowed for that section and level and only then forwards the arguments to
 * WeFi.App().log.
 */
package logic;

import android.util.Log;

import com.bratenor.cross.factories.logger.LogChannel;
import com.bratenor.wefi1.WeFi;

import java.util.EnumMap;

import util.LogSection;
import util.Logger;

//a wrapper class for the logging mechanism, one instance per log section
public class LoggerWrapper implements LogChannel
{
	private final LogSection m_logSection;
	private static final EnumMap<LogSection, LoggerWrapper> s_logs = new EnumMap<LogSection, LoggerWrapper>(LogSection.class);
	
	private LoggerWrapper(LogSection logSection)
	{
		m_logSection = logSection;
	}
	
	@Override
	public void e(Object... args) {
	    logLine(Log.ERROR, args);
	}
	
	@Override
	public void w(Object... args) {
	    logLine(Log.WARN, args);
	}
	
	@Override
	public void i(Object... args) {
	    logLine(Log.INFO, args);
	}
	
	@Override
	public void d(Object... args) {
	    logLine(Log.DEBUG, args);
	}
	
	@Override
	public void v(Object... args) {
	    logLine(Log.VERBOSE, args);
	}
	
	public void logLine(int level, Object... args)
	{
	    if (Logger.isLevelAllowed(m_logSection, level))
	        WeFi.App().log(m_logSection, level, args);
	}
	
	/**
	 * Creates the wrapper on first request and returns the same instance for every later call with
	 * that section.
	 */
	public static LoggerWrapper getLogger(LogSection logSection)
	{
		if (!s_logs.containsKey(logSection))
		{
			s_logs.put(logSection, new LoggerWrapper(logSection));
		}
		
		return s_logs.get(logSection);
	}   
}
