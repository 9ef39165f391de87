/*
 * Static logging facade over a single LoggerItf that SetLogger obtains from a factory. Err, Warn,
 * Info, Debug and Noise forward to Trace with levels 1 to 5, but only when mLevel is at least that
 * level, and MonNormal forwards to Monitor once mMon reaches 1000. Both thresholds start at 0, so
 * nothing is written until they are raised. SetLogger must run before a threshold is raised,
 * because the forwarding methods use mLog without checking it.
 */
package com.bratenor.logger;

import com.bratenor.xcpt.WfException;

// Facade for logging.
public class WfLog
{	
	// This is the one and only logger. 
	private static LoggerItf mLog = null;
	/**
	 * Trace threshold: at 0 every leveled message is dropped, while 3 lets Err, Warn and Info
	 * through.
	 */
	public static int mLevel = 0;
	public static int mMon = 0;

	
	public static void SetLogger (LoggerFactoryItf loggerFactory)
	{
		if (loggerFactory == null)
			throw new IllegalArgumentException ();

        // Create and set the observer to listen to log level changes
        LogLevelChangeObserverItf logLevelChangeObserver = new LogLevelChangeObserver();
        mLog  = loggerFactory.CreateLogger (logLevelChangeObserver);
		if (mLog == null)
			throw new IllegalArgumentException ();

	}
	
	public static LoggerItf GetLogger () throws WfException
	{
		if (mLog == null)
			throw new WfException ("Logger factory is null");
		return mLog;
	}
	
	/**
	 * Does nothing when no logger is held; otherwise hands it back to the given factory and clears
	 * it, so GetLogger throws afterwards.
	 */
	public static void Release (LoggerFactoryItf loggerFactory)
	{
		if (mLog != null)
		{
			loggerFactory.ReleaseLogger (mLog);
			mLog = null;
		}
	}
	public static void Err (String section, String msg)
	{
		if (mLevel >= 1)
		{
			mLog.Trace (1, section, msg);
		}
	}

	public static void Err(String section, StringBuilder msg)
	{
		Err(section, msg.toString());
	}

	public static void Warn (String section, String msg)
	{
		if (mLevel >= 2)
			mLog.Trace (2, section, msg);
	}

	public static void Warn(String section, StringBuilder msg)
	{
		Warn(section, msg.toString());
	}

	public static void Info (String section, String msg)
	{
		if (mLevel >= 3)
			mLog.Trace (3, section, msg);
	}

	public static void Info(String section, StringBuilder msg)
	{
		Info(section, msg.toString());
	}

	public static void Debug (String section, String msg)
	{
		if (mLevel >= 4)
			mLog.Trace (4, section, msg);
	}

	public static void Debug(String section, StringBuilder msg)
	{
		Debug (section, msg.toString ());
	}

	public static void Noise (String section, String msg)
	{
		if (mLevel >= 5)
			mLog.Trace (5, section, msg);
	}

	public static void Noise(String section, StringBuilder msg)
	{
		Noise (section, msg.toString ());
	}
                                                               			
	public static void MonNormal (String event, String entity)
	{
		if (mMon >= 1000)
			mLog.Monitor (1000, event, entity);
	}
	
	public static void MonNormal (String event, StringBuilder entity)
	{
		MonNormal (event, entity.toString ());
	}
}
