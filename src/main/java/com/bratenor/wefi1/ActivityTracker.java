/*
 * Times how long an activity is shown and reports it. trackStartDisplaying stores the start time
 * and logs a pageview under the activity's simple class name, and trackStopDisplaying sends the
 * elapsed milliseconds under that name. Each stop measures from the most recent start, so the two
 * calls must come in that order.
 */
package com.bratenor.wefi1;

import analytics.AnalyticsManager;

import android.app.Activity;

import logic.LoggerWrapper;

import util.LogSection;

//-----------------------------------------------------------
public class ActivityTracker
{
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Analytics);

    private long m_resumeTime;
    private String m_activityName;

    //-----------------------------------------------------------
    public ActivityTracker(Activity activity)
    {
	// Uses the simple class name, so every instance of the same activity class reports under one
	// name.
	m_activityName = activity.getClass().getSimpleName();
    }

    //-----------------------------------------------------------
    public void trackStartDisplaying()
    {
	LOG.v("Activity started displaying");
	m_resumeTime = System.currentTimeMillis();
	AnalyticsManager m_analytics =  AnalyticsManager.getInstance();
	m_analytics.trackActivityPageview(m_activityName);
    }

    //-----------------------------------------------------------
    public void trackStopDisplaying()
    {
	reportEndActivitySession();
	LOG.v("Activity stopped displaying");
    }

    //-----------------------------------------------------------
    private void reportEndActivitySession()
    {
	long pauseTime = System.currentTimeMillis();
	// The cast to int holds durations up to about 24.8 days (2^31 ms); a stop with no prior start
	// measures from 0.
	int timeElapsed = (int)(pauseTime - m_resumeTime);
	AnalyticsManager m_analytics =  AnalyticsManager.getInstance();
	m_analytics.trackActivitySesstionTimed(m_activityName, timeElapsed);
    }
}
