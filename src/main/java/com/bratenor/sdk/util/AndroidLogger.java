/*
 * BasicLogger that sends each line straight to the Android system log under a fixed tag. It needs
 * no setup, so init and initSucceeded both return true.
 */
package com.bratenor.sdk.util;

import android.util.Log;

public class AndroidLogger extends BasicLogger {

	private final String m_uniqueTag;

	public AndroidLogger(String uniqueTag) {
		m_uniqueTag = uniqueTag;
		init();
	}

	@Override
	protected boolean init() {
		// can't fail...
		return true;
	}

	@Override
	public boolean initSucceeded() {
		// always ok
		return true;
	}

	@Override
	public void logLine(int level, String txt) {
		Log.println(level, m_uniqueTag, txt);
	}

}
