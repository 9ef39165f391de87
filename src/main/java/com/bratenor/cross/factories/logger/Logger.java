package com.bratenor.cross.factories.logger;

import android.util.Log;

import com.bratenor.logger.LogLevelChangeObserverItf;
import com.bratenor.logger.LoggerItf;
import com.bratenor.xcpt.WfException;

/**
 * Implementation of WeFi Logger for Android (via LogChannel APIs).
 */
public class Logger implements LoggerItf {
    /**
     * Values match the android.util.Log priority constants; mLogLevel is kept in these Android
     * terms, not in WeFi levels.
     */
    private static final int ANDROID_DEBUG   = 3;
    private static final int ANDROID_INFO    = 4;
    private static final int ANDROID_WARNING = 5;
    private static final int ANDROID_ERROR   = 6;
    private static final int ANDROID_VERBOSE = 2;
    
	private LogChannel m_logChannel;
	private int mLogLevel = ANDROID_ERROR;
	private LogLevelChangeObserverItf mObserver = null;
	
	public Logger(LogChannel logChannel, int aLevel, LogLevelChangeObserverItf obsrvr) throws WfException
	{
		m_logChannel = logChannel;
		// The observer is set before the level so the initial level is already reported to it.
		setObserver(obsrvr);
		setCurrentLogLevel(aLevel);
	}
	
	@Override
	/**
	 * This will propagate the message to the log channel assigned to this WeFi Logger.
	 * WeFi levels: 1 error, 2 warning, 3 info, 4 debug, 5 verbose.
	 */
	public void Trace(int wefiLogLevel, String module, String message)
	{
		String finalMsg = String.format("<%s> %s", module, message);
		switch (wefiLogLevel) {
			case 1:		m_logChannel.e(finalMsg);		break;
			case 2:		m_logChannel.w(finalMsg);		break;
			case 3:		m_logChannel.i(finalMsg);		break;
			case 4:		m_logChannel.d(finalMsg);		break;
			case 5:		m_logChannel.v(finalMsg);		break;
			default:
				// Unknowns above the max supported WeFi level go as VERBOSE:
				if (wefiLogLevel > 5) {
					m_logChannel.v(finalMsg);
				}
				else {
					m_logChannel.e(finalMsg);
				}
				 break;
		}
	}

	/**
	 * Takes an Android level; the observer receives the WeFi equivalent, e.g. ANDROID_DEBUG (3) is
	 * reported as 4.
	 */
	public void setCurrentLogLevel(int logLevel) {
		mLogLevel = logLevel;
		if (mObserver != null) {
			try {
				int wefiLogLevel = androidLevel2wefiLevel(logLevel);
				mObserver.OnLogLevelChange(wefiLogLevel);
			}
			catch (WfException e) {
				m_logChannel.e(Log.getStackTraceString(e));
			}
		}
	}

	public int getCurrentLogLevel() {
		return mLogLevel;
	}
	
	public void setObserver(LogLevelChangeObserverItf mObserver) {
		this.mObserver = mObserver;
	}
	
	@Override
	public void Monitor(int level, String module, String message) {
		// We do *not* support Monitor type traces.
	}
	
	/**
	 * The scales run in opposite directions: ANDROID_ERROR (6) maps to 1 and ANDROID_VERBOSE (2)
	 * maps to 5.
	 */
	private int androidLevel2wefiLevel(int androidLevel) {
		int wefiLevel = 5;
		switch (androidLevel) {
			case ANDROID_ERROR:		wefiLevel = 1;	break;
			case ANDROID_WARNING:	wefiLevel = 2;	break;
			case ANDROID_INFO:		wefiLevel = 3;	break;
			case ANDROID_DEBUG:		wefiLevel = 4;	break;
			case ANDROID_VERBOSE:	wefiLevel = 5;	break;
			default:
				// Unknowns above the Android error level map to 0, others go as VERBOSE:
				wefiLevel = 5;
				if (androidLevel > ANDROID_ERROR) {
					wefiLevel = 0;
				}
				break;
		}
		return wefiLevel;
	}
}
