/*
 * Static logging entry point for the SDK. Until setTag gets a non-null tag, Log calls are dropped
 * and Err prints to standard error. After that, each line gets the "WeFiSDK::" prefix and passes
 * through WeFiLogger, which adds a timestamp, to the Android log; for example, Log("x") becomes
 * "3/5  14:7:9-WeFiSDK::x".
 */
package com.bratenor.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class SdkLog {
	
	private static WeFiLogger m_log;
    private static final String TAG_TEXT = "WeFiSDK::"; 
    
    public static void Log(int logLevel, String txt) {
    	if (m_log != null) {
    		m_log.Log(logLevel, TAG_TEXT + txt);
    	}
    }
    
	public static void Log(String txt) {
		if (m_log != null) {
			m_log.Log(TAG_TEXT + txt);
		}
    }
	
	public static void Err(Exception ex) {

		if (m_log == null) {
			ex.printStackTrace();
		}
		else {
			ByteArrayOutputStream outStrm = null;
			try {
				outStrm = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(outStrm);
				// Captures the full stack trace as text so that it reaches the tagged Android log
				// at ERROR rather than standard error.
				ex.printStackTrace(ps);
				m_log.Log(android.util.Log.ERROR, TAG_TEXT + outStrm.toString());
			} catch (Exception e) {
				// pass
				if (outStrm != null) {
					try {
						outStrm.close();
					} catch (Exception e2) {
						// pass
					}
				}
				ex.printStackTrace();
			}
		}
    }
    
    /**
     * Each call replaces the shared logger.
     */
    public static void setTag(String tag) {
    	// tag can be null - which will cause the m_log to be null also!
    	if (tag != null){
    		AndroidLogger aLog = new AndroidLogger(tag);
    		m_log = new WeFiLogger(aLog);
    	} else {
    		m_log = null;    		
    	}
	}
}
